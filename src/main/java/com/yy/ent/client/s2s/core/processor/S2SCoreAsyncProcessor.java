/*
 * Issues one request on a given SessionService async client; AbstractTemplate.asyncProcess
 * supplies that client.
 */
package com.yy.ent.client.s2s.core.processor;

import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import org.apache.thrift.TException;

public interface S2SCoreAsyncProcessor {
    void asyncProcess(SessionService.AsyncClient sessionServiceAsyncClient) throws TException;
}

/*
 * Blocking counterpart: process runs calls on a synchronous SessionService client and returns a T,
 * or throws.
 */
package com.yy.ent.client.s2s.core.processor;

import com.yy.ent.client.s2s.thrift.protocol.ErrnoException;
import com.yy.ent.client.s2s.thrift.protocol.SessionService;

import org.apache.thrift.TException;

public interface S2SCoreProcessor<T> {
    T process(SessionService.Client sessionServiceClient) throws ErrnoException, TException;
}

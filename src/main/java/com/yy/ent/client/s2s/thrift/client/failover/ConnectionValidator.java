/*
 * Contract for judging whether a Thrift transport is usable, either by a boolean test or by a
 * probe that throws on failure.
 */
package com.yy.ent.client.s2s.thrift.client.failover;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * 主要用来检查资源可用性
 *
 */
public interface ConnectionValidator {
	 boolean isValid(TTransport transport) ;

	 void isValidAsync(TTransport transport) throws TTransportException ;


}

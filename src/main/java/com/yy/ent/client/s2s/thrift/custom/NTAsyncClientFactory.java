/*
 * Creates a client of type T bound to the given non-blocking transport.
 */
package com.yy.ent.client.s2s.thrift.custom;

import org.apache.thrift.transport.TNonblockingTransport;

public interface NTAsyncClientFactory <T extends NTAsyncClient> {
  public T getAsyncClient(TNonblockingTransport transport);
}

/*
 * Generic source of items that returns either all of them or one chosen item; either call may fail
 * with DnsException.
 */
package com.yy.ent.client.s2s.thrift.client.registry;

import com.yy.ent.client.s2s.core.exception.DnsException;

import java.util.Collection;

public interface Provider<T> {

    Collection<T> list() throws DnsException;
    T get() throws DnsException;

}

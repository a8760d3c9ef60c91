/*
 * Tracks the state of a non-blocking client. call checks readiness, marks the method as current
 * and hands it to the manager. The method call later reports back through onComplete, which frees
 * the client, or onError, which disables it.
 */
package com.yy.ent.client.s2s.thrift.custom;

import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.TNonblockingTransport;

/**
 * Base of the non-blocking clients: one call at a time on one transport. After an error the client
 * stays unusable and its transport is closed, so the caller builds a new one.
 */
public abstract class NTAsyncClient {
    protected final TProtocolFactory ___protocolFactory;
    protected final TNonblockingTransport ___transport;
    protected final NTAsyncClientManager ___manager;
    /**
     * Null while idle; call sets it, and onComplete or onError clears it.
     */
    protected NTAsyncMethodCall ___currentMethod;
    private Exception ___error;
    /**
     * Zero, the default, means no timeout. Each call copies the value when it is created, so a
     * change affects later calls only.
     */
    private long ___timeout;

    public NTAsyncClient(TProtocolFactory protocolFactory, NTAsyncClientManager manager, TNonblockingTransport transport) {
        this.___protocolFactory = protocolFactory;
        this.___manager = manager;
        this.___transport = transport;
    }

    public TProtocolFactory getProtocolFactory() {
        return ___protocolFactory;
    }

    public long getTimeout() {
        return ___timeout;
    }

    public boolean hasTimeout() {
        return ___timeout > 0;
    }

    public void setTimeout(long timeout) {
        this.___timeout = timeout;
    }

    public boolean hasError() {
        return ___error != null;
    }

    public Exception getError() {
        return ___error;
    }

    /**
     * Throws IllegalStateException while another call runs or after an error.
     */
    protected void checkReady() {
        if (___currentMethod != null) {
            throw new IllegalStateException("Client is currently executing another method: " + ___currentMethod.getClass().getName());
        }
        if (___error != null) {
            throw new IllegalStateException("Client has an error!", ___error);
        }
    }

    /**
     * Starts a call: it becomes the current one and is queued on the manager.
     */
    protected void call(NTAsyncMethodCall method) throws org.apache.thrift.TException {
        checkReady();
        // It is set before the manager sees the call, so a second call arriving meanwhile fails
        // checkReady.
        ___currentMethod = method;
        ___manager.call(method);
    }

    protected void onComplete() {
        ___currentMethod = null;
    }

    protected void onError(Exception exception) {
        // The transport is closed and the error kept, so every later call fails checkReady with
        // this exception as its cause.
        ___transport.close();
        ___currentMethod = null;
        ___error = exception;
    }
}

/*
 * Base for the session RPC callbacks: it holds the S2SServiceAsync whose shared state
 * (s2SVariable) and session methods the subclasses read and update when an async call completes.
 */
package com.yy.ent.client.s2s.thrift.callback;

import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.apache.thrift.async.AsyncMethodCallback;

/**
 *
 * 方法回调
 *
 */
public abstract class AbstractAsyncMethodCallback<T> implements AsyncMethodCallback<T> {

    protected S2SServiceAsync s2SServiceAsync;

    public AbstractAsyncMethodCallback(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
    }

    public S2SServiceAsync getS2SServiceAsync() {
        return s2SServiceAsync;
    }

    public void setS2SServiceAsync(S2SServiceAsync s2SServiceAsync) {
        this.s2SServiceAsync = s2SServiceAsync;
    }
}

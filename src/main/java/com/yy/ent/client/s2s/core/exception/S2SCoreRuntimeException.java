/*
 * Unchecked exception with no extra state; its three constructors pass their arguments straight to
 * RuntimeException.
 */
package com.yy.ent.client.s2s.core.exception;

public class S2SCoreRuntimeException extends RuntimeException {
    public S2SCoreRuntimeException() {
        super();
    }

    public S2SCoreRuntimeException(String msg) {
        super(msg);
    }

    public S2SCoreRuntimeException(String msg, Exception e) {
        super(msg, e);
    }
}

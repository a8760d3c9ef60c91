/*
 * Checked S2SCoreException subtype with no extra state; AbstractTemplate.asyncProcess throws it
 * for IllegalStateException.
 */
package com.yy.ent.client.s2s.core.exception;

public class ResetAllException extends S2SCoreException {
    public ResetAllException(Exception ex){
        super(ex);
    }

    public ResetAllException(String msg) {
        super(msg);
    }
}

/*
 * Checked exception that adds no state; each of its four constructors passes its arguments
 * straight to Exception.
 */
package com.yy.ent.client.s2s.core.exception;

public class DnsException extends Exception {
    public DnsException() {
        super();
    }

    public DnsException(Throwable ex) {
        super(ex);
    }

    public DnsException(String msg) {
        super(msg);
    }

    public DnsException(String msg, Throwable ex) {
        super(msg, ex);
    }
}

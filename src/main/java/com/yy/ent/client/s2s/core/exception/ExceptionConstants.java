/*
 * Two error kinds, each pairing a negative code with a message;
 * S2SCoreException(ExceptionConstants, String) reads both.
 */
package com.yy.ent.client.s2s.core.exception;

public enum ExceptionConstants {
    ERROR_OPER(-70001, "S2sClient operate error"), ERROR_INIT(-70002,
        "S2sClient init error");
    public int  code;
    public String  msg;

    ExceptionConstants(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

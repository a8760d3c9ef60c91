/*
 * Checked base exception for the s2s core that can carry an int code next to the message and
 * cause. Only the code-taking constructors or setCode set that code.
 */
package com.yy.ent.client.s2s.core.exception;

public class S2SCoreException extends Exception {

    private static final long serialVersionUID = -4372320161129620499L;

    /**
     * Stays 0 when a constructor without a code is used.
     */
    private int               code;

    public S2SCoreException() {
        super();
    }

    /**
     * 异常包装构造函数.<br>
     * 本构造后，异常信息为ex中的异常信息.
     *
     * @param ex 需要包装的异常.
     */
    public S2SCoreException(Throwable ex) {
        super(ex);
    }

    /**
     * 需要code的构造函数.<br>
     *
     * @param code 异常码
     * @param msg 异常信息.
     */
    public S2SCoreException(int code, String msg) {
        super(msg);
        this.setCode(code);
    }

    /**
     * 信息第构造函数.<br>
     *
     * @param msg 异常信息.
     */
    public S2SCoreException(String msg) {
        super(msg);
    }

    /**
     * 异常包装构造函数未通过指明异常码.<br>
     *
     * @param msg 异常信息.
     * @param ex 需要包装的异常.
     */
    public S2SCoreException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public S2SCoreException(int code, String msg, Exception e) {
        // Keeps only e's message, appended in brackets, and does not keep e as the cause; a null e
        // throws NullPointerException.
        this(code, msg + "[" + e.getMessage() + "]");
    }

    public S2SCoreException(ExceptionConstants ex, String msgEx) {
        // For example, ERROR_INIT with "dns" gives code -70002 and the message "S2sClient init
        // error[dns]".
        this(ex.code, ex.msg + "[" + msgEx + "]");
    }

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}

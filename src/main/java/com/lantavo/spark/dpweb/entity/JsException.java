/*
 * Checked exception carrying an error code next to its message; the message goes to the superclass
 * and its own field, so getMessage and getMsg start equal, but setMsg later changes only getMsg.
 */
package com.lantavo.spark.dpweb.entity;

/**
 * 功能：js异常 <br/>
 */
public final class JsException extends Exception {
    private String errCode;
    private String msg;

    public JsException(String errCode, String msg) {
        super(msg);
        this.errCode = errCode;
        this.msg = msg;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

package com.rendara.data;

/**
 * One HTTP exchange: the status code, the body and the error message when the call failed.
 */
public class HttpResult {
    /**
     * Stays 0 unless set, so 0 means no status was recorded.
     */
    private int code;
    private String result;
    /**
     * Set only when the call failed; otherwise null.
     */
    private String errMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}

/*
 * Stand-in for the IM and VoIP cloud SDK (com.yuntongxun.ecsdk), which can't be had here: our own
 * small replacement written from the app's callers. The result code of an SDK operation.
 */
package com.yuntongxun.ecsdk;

/**
 * Result of an SDK operation: {@link #errorCode} 200 means success.
 */
public class ECError {

    /** 200 on success, otherwise the failure code (e.g. 171139 for a network failure). */
    public int errorCode;

    /** Readable description of the result. */
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}

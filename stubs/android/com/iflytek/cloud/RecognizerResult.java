/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. One recognition result.
 */
package com.iflytek.cloud;

/**
 * A recognition result in JSON: {"sn":1,"ls":true,"ws":[{"cw":[{"w":"text"}]}]}.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}

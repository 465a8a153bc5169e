/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. An error of the recognizer.
 */
package com.iflytek.cloud;

/**
 * A recognizer error with its code and description.
 */
public class SpeechError extends Exception {

    /** Nothing to recognize: the dialog was confirmed with no text. */
    public static final int ERROR_NO_INPUT = 1;
    /** A call was given an invalid argument. */
    public static final int ERROR_INVALID_PARAM = 2;

    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}

/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. Result of creating a recognizer.
 */
package com.iflytek.cloud;

/**
 * Told when a recognizer or recognizer dialog is ready; code 0 means success.
 */
public interface InitListener {
    void onInit(int code);
}

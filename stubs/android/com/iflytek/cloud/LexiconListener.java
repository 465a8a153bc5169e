/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. Result of a word list upload.
 */
package com.iflytek.cloud;

/**
 * Told when a word list was taken; error is null on success.
 */
public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}

/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. Takes parameters and word lists; there is no
 * speech engine here (dictation goes through ui.RecognizerDialog, which takes typed text).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Recognizer settings: parameters and uploaded word lists.
 */
public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Map<String, String> lexicons = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    /** Creates a recognizer and reports code 0 to the listener on the main thread. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return recognizer;
    }

    /** Sets one parameter; always accepted. */
    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /**
     * Keeps the word list under its name and tells the listener on the main thread.
     *
     * @return 0 when taken, {@link SpeechError#ERROR_INVALID_PARAM} when the list is null
     */
    public int updateLexicon(final String name, String words, final LexiconListener listener) {
        final SpeechError error;
        if (words == null) {
            error = new SpeechError(SpeechError.ERROR_INVALID_PARAM, "no word list");
        } else {
            lexicons.put(name, words);
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLexiconUpdated(name, error);
            }
        });
        return error == null ? 0 : SpeechError.ERROR_INVALID_PARAM;
    }
}

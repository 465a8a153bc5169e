/*
 * Stand-in for the emoji/sticker message SDK (com.melink.bqmmsdk), which can't be had here: our
 * own small replacement written from the app's callers. A TextView that shows a message's text.
 */
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Shows a chat message's text (as plain text: there are no stickers in this stand-in).
 */
public class BQMMMessageText extends TextView {

    public BQMMMessageText(Context context) {
        super(context);
    }

    public BQMMMessageText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the message text.
     *
     * @param text    the message text
     * @param msgType the kind of message; only text is shown here
     * @param content the message's sticker data; not used here
     */
    public void showMessage(String text, String msgType, JSONArray content) {
        setText(text);
    }
}

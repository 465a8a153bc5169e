/*
 * Stand-in for the speech recognition SDK (com.iflytek.cloud), which can't be had here: our own
 * small replacement written from the app's callers. The dictation dialog: with no speech engine
 * here, the user types the text in place of speaking, and OK hands it back as a recognition result.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictation dialog holding a text field and an OK button. OK closes it and gives the listener
 * {@code onResult(new RecognizerResult({"sn":1,"ls":true,"ws":[{"cw":[{"w":"<text>"}]}]}), true)},
 * or {@code onError} when nothing was typed.
 */
public class RecognizerDialog extends Dialog {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        setTitle("请输入文字");
        input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setHint("请输入要识别的文字");
        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onInit(0);
            }
        });
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    /** Sets one parameter; always accepted. */
    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /** Opens the dialog with an empty text field. */
    @Override
    public void show() {
        input.setText("");
        super.show();
    }

    private void confirm() {
        String text = input.getText().toString().trim();
        dismiss();
        if (listener == null) {
            return;
        }
        if (text.isEmpty()) {
            listener.onError(new SpeechError(SpeechError.ERROR_NO_INPUT, "没有输入文字"));
            return;
        }
        try {
            listener.onResult(new RecognizerResult(toResultJson(text)), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(SpeechError.ERROR_INVALID_PARAM, e.getMessage()));
        }
    }

    /** {"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]} */
    private static String toResultJson(String text) throws JSONException {
        JSONObject word = new JSONObject();
        word.put("w", text);
        JSONObject segment = new JSONObject();
        segment.put("cw", new JSONArray().put(word));
        JSONObject result = new JSONObject();
        result.put("sn", 1);
        result.put("ls", true);
        result.put("ws", new JSONArray().put(segment));
        return result.toString();
    }
}

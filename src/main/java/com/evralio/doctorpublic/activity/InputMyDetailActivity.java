/*
 * Edits one profile value passed in as "oldValue" and returns the edited text under "content" with
 * RESULT_OK. The "tag" extra picks the mode. "2002" limits input to digits and lowercase letters
 * under an ID-number title. "2007" makes a multi-line field capped at 1500 characters under a
 * personal-intro title. Any other tag keeps the layout's defaults. initData relies on
 * initViewFromXML having set tag first.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.doctorpublic.R;

public class InputMyDetailActivity extends BaseDoctorActivity {

    private EditText et_input_content;
    private String oldValue = null;//用户信息
    private String tag = null;//更改用户信息的标识

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_my_detail;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        Bundle bundle = getIntent().getExtras();
        oldValue = bundle.getString("oldValue");
        // tag must not be null, because initData calls tag.equals, so a launch without "tag"
        // throws there.
        tag = bundle.getString("tag");

        et_input_content = (EditText) F(R.id.et_input_content);

    }

    @Override
    public void initData() throws Exception {
        TextView title = (TextView) F(R.id.tv_title_text);

        if (tag.equals("2002")) {
            title.setText("身份证号");
            et_input_content.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            // 只允许输入数字和小写字母
            et_input_content.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    char[] data = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 'x', 'c', 'v', 'b', 'n', 'm'};
                    return data;
                }
            });
        } else if (tag.equals("2007")) {
            title.setText("个人简介");
            et_input_content.setSingleLine(false);
            et_input_content.addTextChangedListener(new TextWatcher() {
                private CharSequence tmp;
                private int editStart;
                private int editEnd;

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // Only tmp is read later. editStart and editEnd are filled in
                    // afterTextChanged.
                    tmp = s;

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }

                public void afterTextChanged(Editable s) {

                    editStart = et_input_content.getSelectionStart();
                    editEnd = et_input_content.getSelectionEnd();
                    // Over 1500 characters, the one character before the cursor is removed. Typing
                    // a 1501st character at the end, with the cursor at 1501, deletes the range
                    // 1500 to 1501 and leaves 1500. The cursor is then put back at 1500.
                    if (tmp.length() > 1500) {
                        showToast("你输入的字数已经超过了限制！");
                        s.delete(editStart - 1, editEnd);
                        et_input_content.setText(s);
                        et_input_content.setSelection(1500);

                    }
                }
            });

            // The watcher checks only typed text, so a stored value over the limit is cut to it
            // here; typing then starts within the limit.
            if (oldValue != null && oldValue.length() > 1500) {
                oldValue = oldValue.substring(0, 1500);
            }
        }
        // A null oldValue leaves the field empty, and the cursor moves to the end only when there
        // is text.
        et_input_content.setText(oldValue);
        Editable et_input_str = et_input_content.getText();
        if (!"".equals(et_input_str.toString())) {
            Selection.setSelection(et_input_str, et_input_str.length());
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(R.id.tv_input_finish);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // Finish returns whatever the field holds, even if it is empty or unchanged. Back sets
            // no result, so the caller gets RESULT_CANCELED.
            if (v.getId() == R.id.tv_input_finish) {
                Intent intent = new Intent();
                intent.putExtra("content", et_input_content.getText().toString());
                setResult(RESULT_OK, intent);
                finishActivity();
            } else if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}

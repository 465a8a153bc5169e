/*
 * Resets a forgotten password in two server steps. Tapping the code button checks the phone
 * number, starts a 60-second countdown that keeps the button disabled, and asks the provider for a
 * verification code. Tapping confirm checks the number, code and password rules in order, then
 * sends the encrypted details. Each request carries a string tag that handleActionSuccess and
 * handleActionError compare against, so a tag changed in one place must change in the other. A
 * successful reset closes the screen, and an "already sent" error on the code request is shown as
 * a notice instead of going to the base error handling.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.LoginAndRegisterProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.InputContentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseDoctorActivity {

    private EditText et_input_tel_number;
    private EditText et_input_code;
    private EditText et_input_password;
    private EditText et_repetition_input_password;
    private Button btn_get_code;
    private CheckBox rb_eye;
    /**
     * Holds the most recent countdown so onDestroy can cancel it. A new timer replaces it each
     * time a code is requested.
     */
    private CountDownTimer countDownTimer;

    //数据提供者
    private LoginAndRegisterProvider loginAndRegisterProvider = null;

    @Override
    protected void onDestroy() {
        // The code countdown stops with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forget_password_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("忘记密码");
        // The tag strings passed to this provider's two calls below are the same ones the two
        // handle methods match on.
        loginAndRegisterProvider = new LoginAndRegisterProvider(this, this);

        et_input_tel_number = (EditText) F(R.id.et_input_tel_number);
        et_input_code = (EditText) F(R.id.et_input_code);
        et_input_password = (EditText) F(R.id.et_input_password);
        et_repetition_input_password = (EditText) F(R.id.et_repetition_input_password);
        btn_get_code = (Button) F(R.id.btn_get_code);
        rb_eye = (CheckBox) F(R.id.rb_eye);
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        C(R.id.rl_back);
        C(btn_get_code);
        C(R.id.btn_register_confirm);
        // The eye checkbox switches both password fields at once, so they show or hide as a pair.
        rb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中状态
                    et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                    et_repetition_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
                } else {//未选中状态
                    et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                    et_repetition_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
                }
            }
        });
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                // The login screen is looked up by name under the app's package. If no such class
                // exists, the ClassNotFoundException reaches the catch at the end, and
                // finishActivity is not reached, so this screen stays open.
                Intent intent = new Intent(this, Class.forName(getPackageName() + ".activity.LoginActivity"));
                startActivity(intent);
                finishActivity();
            } else if (v.getId() == R.id.btn_get_code) {
                String number = et_input_tel_number.getText().toString();
                if (!InputContentUtil.phoneNumberFiltration(number)) {
                    showToast("请输入正确的手机号码");
                } else {
                    // Counts down 60000 ms with a 1000 ms tick. For example, with 42300 ms left,
                    // integer division gives 42 and the button reads "42s后重新发送". The button is
                    // disabled on each tick and enabled again only in onFinish.
                    countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btn_get_code.setText(millisUntilFinished / 1000 + "s" + "后重新发送");
                            btn_get_code.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            btn_get_code.setText("重新获取验证码");
                            btn_get_code.setEnabled(true);
                        }
                    };
                    // The countdown starts before the request is sent, so the wait applies
                    // whatever the server answers.
                    countDownTimer.start();
                    // "S" is built from the app secret key and the current time. The confirm
                    // branch builds its "S" with the same two helpers.
                    String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime());
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    params.put("tel", number);
                    params.put("S", secretKey);
                    params.put("A", HttpMethodPublicConstants.getAppId());
                    loginAndRegisterProvider.getForgetPasswordVerificationCode("getForgetPasswordVerificationCode", params);
                }
            } else if (v.getId() == R.id.btn_register_confirm) {
                String num = et_input_tel_number.getText().toString();
                String code = et_input_code.getText().toString();
                String password = et_input_password.getText().toString();
                String repetitionPassword = et_repetition_input_password.getText().toString();
                // Checks run in a fixed order and only the first failure is shown: number,
                // non-empty code, allowed characters, a length of at least 6, then a match with
                // the repeat field. A 5-character password that passes stringFiltration gets the
                // minimum-length message.
                if (!InputContentUtil.phoneNumberFiltration(num)) {
                    showToast("请输入正确的手机号码");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                } else if (!InputContentUtil.stringFiltration(password)) {
                    showToast("密码由字母与数字组成，不包括特殊符号");
                } else if (password.length() < 6) {
                    showToast("密码最少6位。");
                } else if (!password.equals(repetitionPassword)) {
                    showToast("两次输入密码不一致，请重新输入");
                    // On a mismatch both password fields are cleared so both must be typed again,
                    // while the number and code stay.
                    et_input_password.getText().clear();
                    et_repetition_input_password.getText().clear();
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("tel", num);
                        json.put("password", password);
                        json.put("code", code);
                    } catch (JSONException e) {
                        exception(e);
                    }
                    String jStr = json.toString();
                    // The time is read once and used both to encrypt the JSON into userInfo and to
                    // build "S", so the two share the same moment.
                    String time = HttpUtils.getSystemTime();
                    String userInfo = HttpUtils.encryption(time, jStr);
                    String key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                    ArrayMap<String, Object> confirmMap = new ArrayMap<>();
                    confirmMap.put("userInfo", userInfo);
                    confirmMap.put("S", key);
                    confirmMap.put("A", HttpMethodPublicConstants.getAppId());
                    showLoadingDialog("");
                    loginAndRegisterProvider.doctorForgetPassword("doctorForgetPassword", confirmMap);
                }
            }
        } catch (Exception e) {
            exception(e);
        }
    }


    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            // A sent code needs no action here, because the countdown already started at the tap.
            if ("getForgetPasswordVerificationCode".equals(httpTag)) {

            } else if ("doctorForgetPassword".equals(httpTag)) {
                showToast("修改密码成功");
                // A successful reset only closes this screen, unlike the back button, which opens
                // LoginActivity first.
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("getForgetPasswordVerificationCode".equals(httpTag)) {
                // The error body is read for its "code" field. "99004" shows a notice and returns,
                // so for that case alone the base error handling is skipped.
                String code = JsonUtils.getFiledData(object.toString(), "code");
                if ("99004".equals(code)) {//验证码已发送
                    showToast("验证码已发送，请注意查收。");
                    return;
                }
            }
            super.handleActionError(httpTag, object);

        } catch (Exception e) {
            // If reading the error fails, the base handler still runs before the exception is
            // reported.
            super.handleActionError(httpTag, object);
            exception(e);
        }
    }
}

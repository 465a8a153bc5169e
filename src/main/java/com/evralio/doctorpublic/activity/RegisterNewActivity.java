/*
 * Drives doctor sign-up: a verification-code request with a 60-second resend countdown, then a
 * registration form whose phone, code, password and optional invitation code are checked locally,
 * packed into JSON, encrypted with a timestamp and sent through LoginAndRegisterProvider. Each
 * request carries a tag string that the result handlers compare against. The server's result codes
 * are read from the response's code field in handleActionError. On the registration code that
 * carries a token, the token and phone number are stored and the user moves on to
 * ConsummateDetailActivity. Leaving by the title-bar back or the hardware back key reopens the
 * login activity, which is looked up by name at runtime.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.LoginAndRegisterProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.InputContentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNewActivity extends BaseDoctorActivity {

    /**
     * Form inputs. The invitation code is the only one that is not validated, so it may be sent
     * empty.
     */
    private EditText et_input_tel_number,      //电话号码
            et_invitation_code,  //邀请码
            et_input_code,  //验证码
            et_input_password,  //密码
            et_repetition_input_password;  //重复密码
    private Button btn_get_code, //获取验证码
            btn_register_confirm;  //注册确认
    private RelativeLayout rl_use_agreement;  //注册协议
    private CheckBox rb_eye;               //是否显示密码
    /**
     * Built in initViewFromXML with this activity passed for both constructor arguments; both
     * requests on this screen go through it.
     */
    private LoginAndRegisterProvider loginAndRegisterProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("注册");
        loginAndRegisterProvider = new LoginAndRegisterProvider(this, this);
        et_input_tel_number = (EditText) findViewById(R.id.et_input_tel_number);
        et_input_code = (EditText) findViewById(R.id.et_input_code);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        et_repetition_input_password = (EditText) findViewById(R.id.et_repetition_input_password);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        rl_use_agreement = (RelativeLayout) findViewById(R.id.rl_use_agreement);
        btn_register_confirm = (Button) findViewById(R.id.btn_register_confirm);
        rb_eye = (CheckBox) findViewById(R.id.rb_eye);
        et_invitation_code = (EditText) findViewById(R.id.et_invitation_code);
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
        // The three buttons report to this activity, whose onButtonClick dispatches on the view
        // id; rb_eye gets its own listener below.
        btn_get_code.setOnClickListener(this);
        rl_use_agreement.setOnClickListener(this);
        btn_register_confirm.setOnClickListener(this);
        rb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows both password fields as plain text and unchecked masks them again;
                // both fields are switched together so they always match the eye state.
                if (isChecked) {
                    et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    et_repetition_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    et_repetition_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Kept as a field so onDestroy can cancel the countdown; it is null until the first code
     * request that passes phone validation.
     */
    private CountDownTimer codeTimer;

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // The login screen is found by a class name built from the package name; if that class
            // is absent, ClassNotFoundException reaches the outer catch and this screen stays
            // open.
            if (v.getId() == R.id.rl_back) {

                Class clazz = Class.forName(getPackageName() + ".activity.LoginActivity");
                Intent intent = new Intent(this, clazz);
                startActivity(intent);
                finishActivity();

            } else if (v.getId() == R.id.btn_get_code) {

                final String number = et_input_tel_number.getText().toString();

                //规则校验
                if (!InputContentUtil.phoneNumberFiltration(number)) {

                    showToast("请输入正确的手机号码");
                    return;
                }

                //60秒后可重新获取
                codeTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        btn_get_code.setText((millisUntilFinished / 1000) + "s后重新发送");
                        btn_get_code.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        btn_get_code.setText("重新获取验证码");
                        btn_get_code.setEnabled(true);
                    }
                };
                codeTimer.start();

                //获取验证码接口调用(加密)
                final String time = HttpUtils.getSystemTime();
                ArrayMap<String, Object> map = new ArrayMap<>();
                map.put("tel", number);
                map.put("S", HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time));
                map.put("A", HttpMethodPublicConstants.getAppId());
                loginAndRegisterProvider.getRegisterVerificationCode("getRegisterVerificationCode", map);

            } else if (v.getId() == R.id.rl_use_agreement) {

                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);

            } else if (v.getId() == R.id.btn_register_confirm) {

                //获取输入内容
                final String num = et_input_tel_number.getText().toString();
                final String code = et_input_code.getText().toString();
                final String password = et_input_password.getText().toString();
                final String repetitionPassword = et_repetition_input_password.getText().toString();

                //校验
                if (!InputContentUtil.phoneNumberFiltration(num)) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                if (!InputContentUtil.stringFiltration(password)) {
                    showToast("密码由字母与数字组成，不包括特殊符号");
                    return;
                }
                // The length is checked only after the character filter, so a five-character
                // password reaches this line and is rejected here.
                if (password.length() < 6) {
                    showToast("密码最少6位。");
                    return;
                }
                // On a mismatch both fields are cleared, so the user has to retype both of them.
                if (!password.equals(repetitionPassword)) {
                    showToast("两次输入密码不一致，请重新输入");
                    et_input_password.getText().clear();
                    et_repetition_input_password.getText().clear();
                    return;
                }

                //检查网络
                if (!NetUtils.isNetworkConnected(this)) {
                    //提示当前网络无状态
                    showToast(getString(R.string.notify_no_network));
                    return;
                }

                //组装注册信息并加密
                JSONObject json = new JSONObject();
                try {
                    json.put("tel", num);
                    json.put("password", password);
                    json.put("code", code);
                    json.put("userID", et_invitation_code.getText().toString());
                } catch (JSONException e) {
                    exception(e);
                }
                String jStr = json.toString();
                String time = HttpUtils.getSystemTime();
                String userInfo = "";
                String key = "";

                // One timestamp is used for both steps: it is the first argument when encrypting
                // the JSON payload, and it is encrypted with the secret key into S, so both values
                // belong to the same request.
                userInfo = HttpUtils.encryption(time, jStr);
                key = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                ArrayMap<String, Object> confirmMap = new ArrayMap<String, Object>();
                confirmMap.put("userInfo", userInfo);
                confirmMap.put("S", key);
                confirmMap.put("A", HttpMethodPublicConstants.getAppId());
                // The loading dialog appears before the request is handed to the provider.
                showLoadingDialog("");
                loginAndRegisterProvider.registerDoctor("registerDoctor", confirmMap);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getRegisterVerificationCode".equals(httpTag)) {

            } else if ("registerDoctor".equals(httpTag)) {


            } else {

            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            // The server's result codes, including the registration code that carries the token,
            // arrive through this handler. Each code is read as a string from the response's code
            // field.
            if ("getRegisterVerificationCode".equals(httpTag)) {

                String code = JsonUtils.getFiledData(object.toString(), "code");

                //验证码已发送
                if ("99004".equals(code)) {
                    showToast("验证码已发送，请注意查收。");
                    return;
                }
                //手机号已经注册
                if ("99003".equals(code)) {
                    showToast("手机号已经注册。");
                    return;
                }
            } else if ("registerDoctor".equals(httpTag)) {

                String code = JsonUtils.getFiledData(object.toString(), "code");
                //注册成功
                if ("99006".equals(code)) {

                    UserInfo.getInstance().setToken(JsonUtils.getFiledData(object.toString(), "data"));
                    UserInfo.getInstance().commit(this);
                    PreferenceHelper.getInstance(RegisterNewActivity.this).putString("LoginPhone", et_input_tel_number.getText().toString().trim());
                    Intent intent = new Intent(this, ConsummateDetailActivity.class);
                    intent.putExtra("action", "完善信息");
                    startActivity(intent);
                    finishActivity();
                    return;
                }
                //验证码无效或超时
                if ("99011".equals(code)) {
                    showToast("验证码无效或超时");
                    return;
                }
                //推荐码无效
                if ("99016".equals(code)) {
                    showToast("推荐码无效");
                    return;
                }
            }
            // Codes not matched above, and any other tag, fall through to the base handler.
            super.handleActionError(httpTag, object);
        } catch (Exception e) {
            // If reading the response throws, the base handler still runs before the exception is
            // passed on.
            super.handleActionError(httpTag, object);
            exception(e);
        }
    }

    @Override
    protected void onDestroy() {
        // The code countdown stops with the screen.
        if (codeTimer != null) {
            // Cancelling stops onTick and onFinish from changing btn_get_code after the activity
            // is gone.
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_reigster_new;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key goes to the login activity the same way as the title-bar back.
        // After finishing, it returns false without calling super.onKeyDown, so the default back
        // handling does not run. If the lookup throws, exception(e) runs and the key falls through
        // to super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                Class clazz = Class.forName(getPackageName() + ".activity.LoginActivity");
                Intent intent = new Intent(this, clazz);
                startActivity(intent);
                finishActivity();
                return false;
            } catch (Exception e) {
                exception(e);
            }


        }

        return super.onKeyDown(keyCode, event);
    }
}

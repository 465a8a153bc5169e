/*
 * Login screen that checks the phone number and password, sends them as an encrypted form, then
 * runs a second request for IM account details before opening MainActivity. The provider reports
 * the login response through handleActionError, which branches on the response "code" field. Code
 * "99006" stores the token and the phone number, then starts the "getIMInfomation" call. That
 * call's success stores the IM fields and leaves for MainActivity. All other codes show a toast
 * and close the loading dialog. handleActionFinish skips base finish handling for the "login" tag
 * only, so each login branch controls its own dialog.
 */
package com.evralio.demo.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.NetUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.core.util.ScreenManager;
import com.evralio.demo.doctor.R;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.activity.BaseDoctorActivity;
import com.evralio.doctorpublic.activity.ForgetPasswordActivity;
import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.activity.RegisterNewActivity;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.AppInitProvider;
import com.evralio.doctorpublic.doctorHttpProvider.LoginAndRegisterProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.doctorpublic.util.InputContentUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseDoctorActivity {
    private EditText et_input_account_number;
    private EditText et_input_password;
    private RelativeLayout rl_login_start;
    private TextView tv_register_account;
    private TextView tv_forget_password;
    /**
     * Set from the "isOnline" extra. When true, every other screen is popped and Back is
     * swallowed, so the user cannot leave the login screen.
     */
    private boolean isOnline = false;

    private LoginAndRegisterProvider mProvider = null;//登录注册调用接口
    private AppInitProvider appInitProvider =null;//app初始化调用接口


    private static final int REQUEST_REGISTER_CODE = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The extra defaults to false, so a normal launch keeps the back stack and Back behaves as
        // usual.
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        if (isOnline) {
            ScreenManager.getScreenManager().popAllActivityExceptOne(LoginActivity.class);
        }
        mProvider = new LoginAndRegisterProvider(this, this);
        appInitProvider = new AppInitProvider(this, this);
        ((TextView) F(R.id.tv_title_text)).setText("登录");
        F(R.id.rl_back).setVisibility(View.GONE);
        rl_login_start = (RelativeLayout) F(R.id.rl_login_start);
        tv_register_account = (TextView) F(R.id.tv_register_account);
        tv_forget_password = (TextView) F(R.id.tv_forget_password);
        et_input_account_number = (EditText) F(R.id.et_input_account_number);
        et_input_password = (EditText) F(R.id.et_input_password);
        // Pre-fills the account field with the phone number saved by the last successful login in
        // handleActionError. An empty value leaves the field untouched.
        String phone = PreferenceHelper.getInstance(this).getString("LoginPhone", "");
        if (!TextUtils.isEmpty(phone)) {
            et_input_account_number.setText(phone);
        }
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        rl_login_start.setOnClickListener(this);
        tv_register_account.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_login_start) {//登录
                if (NetUtils.isNetworkConnected(this)) {
                    String number = et_input_account_number.getText().toString();
                    String password = et_input_password.getText().toString();
                    // Checks run in order, and the first failure shows its toast and stops. The
                    // order is phone format, then an empty password, then the password character
                    // filter. A request is built only when all three pass.
                    if (!InputContentUtil.phoneNumberFiltration(number)) {
                        showToast("请输入正确的手机号码");
                    } else if (TextUtils.isEmpty(password)) {
                        showToast("请先输入密码");
                    } else if (!InputContentUtil.stringFiltration(password)) {
                        showToast("密码由字母与数字组成，不包括特殊符号");
                    } else {
                        //01.1创建jsonobject对象
                        JSONObject json = new JSONObject();
                        try {
                            //02.1设置json数据，放入用户名和密码
                            json.put("tel", number);
                            json.put("password", password);
                        } catch (JSONException e) {
                            // A failed put is only logged, and the request still goes out with
                            // whatever the JSON holds.
                            exception(e);
                        }
                        //03.1转换成json字符串
                        String jStr = json.toString();
                        //04.1获取时间戳
                        String time = HttpUtils.getSystemTime();
                        //05.1加密S秘钥
                        String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), time);
                        //06.1加密userInfo
                        String userInfo = HttpUtils.encryption(time, jStr);
                        //07.1创建map
                        ArrayMap<String, Object> map = new ArrayMap<>();
                        //08.1将数据放入map
                        map.put("S", secretKey);
                        map.put("A", HttpMethodPublicConstants.getAppId());
                        map.put("userInfo", userInfo);
                        // The dialog stays open until a response branch calls dismissDialog. On
                        // the success path it stays up through the follow-up IM request.
                        showLoadingDialog("");
                        mProvider.login("login", map);
                    }
                } else {
                    showToast(getResources().getString(R.string.notify_no_network));
                }

            } else if (v.getId() == R.id.tv_register_account) {
                Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER_CODE);
                // The login screen closes right after the registration screen opens.
                finishActivity();

            } else if (v.getId() == R.id.tv_forget_password) {
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Only a RESULT_OK return from registration fills the account field with the "phone"
        // extra. A null result intent throws, and the catch below logs it.
        if (responseCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGISTER_CODE:
                    try {
                        String phone = intent.getStringExtra("phone");
                        et_input_account_number.setText(phone);
                    } catch (Exception e) {
                        exception(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("login".equals(httpTag)) {//登录
                // A "login" response that arrives here is reported as a failure with its "code"
                // field. Real login success is handled in handleActionError.
                showToast("登录失败+" + JsonUtils.getFiledData(object.toString(), "code"));
                dismissDialog();
            }else if("getIMInfomation".equals(httpTag)){
                // getString throws when userID, appID or appToken is missing. The catch then logs
                // the error, and no navigation happens.
                JSONObject userInfoJson = new JSONObject(object.toString());
                UserInfo.getInstance().
                        setUserId(userInfoJson.getString("userID")).
                        setAppKey(userInfoJson.getString("appID")).
                        setAppToken(userInfoJson.getString("appToken"));
                // Only the IM fields are committed here; the token was already committed when code
                // 99006 arrived.
                UserInfo.getInstance().commit(this);
                showToast("登陆成功");
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finishActivity();
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        try {
            if ("login".equals(httpTag)) {//登录
                //解析响应体
                String code = JsonUtils.getFiledData(object.toString(), "code");
                // Response codes map to outcomes: 99006 means success, 99007 an unknown user,
                // 99008 a wrong password, 59003 a temporary block. Any other code shows the raw
                // code in the toast.
                if("99006".equals(code)){//登录成功
                    //存储token信息
                    UserInfo.getInstance().setToken(JsonUtils.getFiledData(object.toString(),"data"));
                    UserInfo.getInstance().commit(this);
                    //存储用户输入的手机号
                    PreferenceHelper.getInstance(this).putString("LoginPhone",et_input_account_number.getText().toString().trim());
                    //调用获取IM信息的接口
                    appInitProvider.getIMInfomation("getIMInfomation");
                }else if("99007".equals(code)){//用户名无效
                    showToast("用户名无效，请重新输入");
                    dismissDialog();
                }else if("99008".equals(code)){//密码错误
                    showToast("密码错误，请重新输入");
                    dismissDialog();
                }else if("59003".equals(code)){
                    showToast("暂时无法登陆，请稍后再试");
                    dismissDialog();
                }else {
                    showToast("登录失败+"+code);
                    dismissDialog();
                }
            }
        } catch (Exception e) {
            // If reading the response fails, the raw response text is shown to the user before the
            // exception is logged.
            showToast(object.toString());
            exception(e);
        }
    }

    @Override
    public void handleActionFinish(String httpTag, Object object) {
        try {

            // Base finish handling runs for every tag except "login", including "getIMInfomation".
            if (!"login".equals(httpTag)) {
                super.handleActionFinish(httpTag, object);
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only in isOnline mode; every other key, or Back in normal mode, goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && isOnline) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}

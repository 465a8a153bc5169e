/*
 * Runs the settings screen: it shows the installed version name, opens the password and agreement
 * screens, checks for a newer version and logs the doctor out. For two hard-coded phone numbers it
 * also reveals test controls that start video and network calls. Network work goes through the
 * HomeProvider created in initViewFromXML, and handleActionSuccess and handleActionError tell
 * results apart by the tag passed in, "doctorOutLogin" or "getAppNewVersion". Logout with no
 * token, a successful logout and error code 99009 all call setResult(RESULT_OK) and
 * finishActivity. initListener uses the views looked up in initViewFromXML, so that lookup must
 * run first.
 */
package com.evralio.doctorpublic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.HomeProvider;
import com.evralio.doctorpublic.widget.ExitAppConfirmDialog;

public class SettingActivity extends BaseDoctorActivity {

    private TextView btn_out_account;
    private TextView tv_setting_activity_version_show=null;

    private RelativeLayout rl_setting_activity_change_password =null;
    private RelativeLayout rl_setting_activity_kangsheng_evaluate=null;
    private RelativeLayout rl_setting_activity_user_agreement=null;
    private RelativeLayout rl_setting_activity_version_updating=null;
    private RelativeLayout rl_setting_activity_about_us=null;

    /**
     * Issues the logout and version requests; the tag given to each call is the one the result
     * handlers compare against.
     */
    private HomeProvider homeProvider = null;
    /**
     * Read only by the test controls; onButtonClick uses their trimmed text.
     */
    private EditText userIdET = null;
    private EditText userPhoneET = null;
    private View sendVideo = null;
    private View callTellBtn = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Created before anything else here because both checkNewVersion and the logout
        // confirmation call into it.
        homeProvider = new HomeProvider(this,this);
        ((TextView) F(R.id.tv_title_text)).setText("设置");

        btn_out_account= (TextView) findViewById(R.id.btn_out_account);
        tv_setting_activity_version_show= (TextView) findViewById(R.id.tv_setting_activity_version_show);

        rl_setting_activity_change_password= (RelativeLayout) findViewById(R.id.rl_setting_activity_change_password);
        rl_setting_activity_kangsheng_evaluate= (RelativeLayout) findViewById(R.id.rl_setting_activity_kangsheng_evaluate);
        rl_setting_activity_user_agreement= (RelativeLayout) findViewById(R.id.rl_setting_activity_user_agreement);
        rl_setting_activity_version_updating= (RelativeLayout) findViewById(R.id.rl_setting_activity_version_updating);
        rl_setting_activity_about_us= (RelativeLayout) findViewById(R.id.rl_setting_activity_about_us);

        userPhoneET = (EditText) findViewById(R.id.userPhoneET);
        userIdET = (EditText) findViewById(R.id.userIdET);
        sendVideo = (View) findViewById(R.id.sendVideo);
        callTellBtn = findViewById(R.id.callTellBtn);

        // 仅对指定手机号的账号显示视频/网络电话测试入口
        if (UserInfo.getInstance().isLogin() && !TextUtils.isEmpty(UserInfo.getInstance().getTel())) {
            String tel = UserInfo.getInstance().getTel();
            // Only these two numbers see the test fields. The click listeners are attached only
            // here, so the sendVideo and callTellBtn branches of onButtonClick can run only for
            // these accounts.
            if ("13800000001".equals(tel) || "13800000002".equals(tel)) {
                userIdET.setVisibility(View.VISIBLE);
                userPhoneET.setVisibility(View.VISIBLE);
                sendVideo.setVisibility(View.VISIBLE);
                callTellBtn.setVisibility(View.VISIBLE);

                sendVideo.setOnClickListener(this);
                callTellBtn.setOnClickListener(this);
            }
        }

        PackageManager manager = getPackageManager();
        // versionName comes from the installed package; a failed lookup propagates out of this
        // method as the declared Exception.
        PackageInfo info= manager.getPackageInfo(getPackageName(), 0);
        String version=info.versionName;

        tv_setting_activity_version_show.setText(version);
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
        btn_out_account.setOnClickListener(this);

        rl_setting_activity_change_password.setOnClickListener(this);
        rl_setting_activity_kangsheng_evaluate.setOnClickListener(this);
        rl_setting_activity_user_agreement.setOnClickListener(this);
        rl_setting_activity_version_updating.setOnClickListener(this);
        rl_setting_activity_about_us.setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back){
                finishActivity();
            }else if (v.getId() == R.id.btn_out_account){
                final ExitAppConfirmDialog dialog = new ExitAppConfirmDialog(this);
                dialog.setOnClickConfirmListener(new ExitAppConfirmDialog.OnClickConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // Without a usable token, no logout request is sent. The screen
                            // returns RESULT_OK, so the Me tab logs out locally, and closes. The
                            // finally block dismisses the dialog on every path, including this
                            // early return.
                            if (UserInfo.getInstance() == null || TextUtils.isEmpty(UserInfo.getInstance().getToken())
                                    || "null".equals(UserInfo.getInstance().getToken())) {
                                setResult(RESULT_OK);
                                finishActivity();
                                return;
                            }
                            // With a token, the reply arrives under the same tag in
                            // handleActionSuccess or handleActionError; the finally block
                            // dismisses the dialog as soon as the request is issued, before any
                            // reply.
                            homeProvider.doctorOutLogin("doctorOutLogin");
                        } catch (Exception e) {
                            exception(e);
                        } finally {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }else if (v.getId() == R.id.rl_setting_activity_change_password){
                Intent intent=new Intent(this,ChangePasswordActivity.class );
                startActivity(intent);
            }else if (v.getId() == R.id.rl_setting_activity_kangsheng_evaluate){

                Intent intent=new Intent(this,UserAgreementActivity.class );
                startActivity(intent);

            }else if (v.getId() == R.id.rl_setting_activity_user_agreement){
                Intent intent=new Intent(this,UserAgreementActivity.class );
                startActivity(intent);
            }else if (v.getId() == R.id.rl_setting_activity_version_updating){
                checkNewVersion();
            }else if (v.getId() == R.id.sendVideo) {
                // The ID must contain more than whitespace. It is checked before the phone, so an
                // empty ID is reported first even when the phone is also empty.
                if (userIdET.getText() != null && !TextUtils.isEmpty(userIdET.getText().toString()) && !TextUtils.isEmpty(userIdET.getText().toString().trim())) {
                    if (userPhoneET.getText() != null && !TextUtils.isEmpty(userPhoneET.getText().toString()) && !TextUtils.isEmpty(userPhoneET.getText().toString().trim())) {
                        Intent intent = new Intent(this, VideoActivity.class);
                        intent.putExtra("userId", userIdET.getText().toString().trim());
                        intent.putExtra("tel", userPhoneET.getText().toString().trim());
                        // The display name joins both trimmed values with '_': ID "abc" and phone
                        // "123" give "abc_123". headId is fixed at 0.
                        intent.putExtra("userNickName", userIdET.getText().toString().trim() + "_" + userPhoneET.getText().toString().trim());
                        intent.putExtra("headId", 0);
                        startActivity(intent);
                    } else {
                        showToast("请先填写用户的手机号码。");
                    }
                } else {
                    showToast("请先填写用户的视频ID。");
                }
            } else if (v.getId() == R.id.callTellBtn) {
                // Same validation as sendVideo, but NetWorkPhoneActivity receives only the phone,
                // the head id and the joined name, not the ID by itself.
                if (userIdET.getText() != null && !TextUtils.isEmpty(userIdET.getText().toString()) && !TextUtils.isEmpty(userIdET.getText().toString().trim())) {
                    if (userPhoneET.getText() != null && !TextUtils.isEmpty(userPhoneET.getText().toString()) && !TextUtils.isEmpty(userPhoneET.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.setClass(this, NetWorkPhoneActivity.class);
                        intent.putExtra("tel", userPhoneET.getText().toString().trim());
                        intent.putExtra("headId", 0);
                        intent.putExtra("name", userIdET.getText().toString().trim() + "_" + userPhoneET.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        showToast("请先填写用户的手机号码。");
                    }
                } else {
                    showToast("请先填写用户的视频ID。");
                }

            }
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * 查询是否有新版本
     *
     * @throws Exception
     */
    private void checkNewVersion() throws Exception {
        homeProvider.getAppNewVersion("getAppNewVersion");
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {

            // A logout the server reports as a success ends the session as its 99009 does.
            if ("doctorOutLogin".equals(httpTag)) {
                PreferenceHelper.getInstance(this).removeAll();
                setResult(RESULT_OK);
                finishActivity();
            }
            // Only version-check results reach this block; a body that is null, empty or the text
            // "null" is treated as no update.
            if (!"doctorOutLogin".equals(httpTag) && "getAppNewVersion".equals(httpTag)) {
                if (object != null  && !TextUtils.isEmpty(object.toString()) && !"null".equals(object.toString())) {
                    String pkName = this.getPackageName();
                    String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
                    String version = JsonUtils.getFiledData(object.toString(), "version");
                    String description = JsonUtils.getFiledData(object.toString(), "description");

                    Log.e("versionrepsone","response:   2    "+version+" , "+versionName);
                    // Versions are compared only for string equality. A server "2.1.0" against an
                    // installed "2.0.3" shows the dialog, as would any other differing non-empty
                    // value. An empty version shows the up-to-date toast.
                    if (!TextUtils.isEmpty(version) && !version.equals(versionName)) {
                        getupdateDialog(version, description);
                    } else {
                        showToast("当前版本为最新版本。");
                    }
                } else {
                    showToast("当前版本为最新版本。");
                }
            }

        } catch (Exception e) {
            exception(e);
        }

    }

    @Override
    public void handleActionError(String httpTag, Object object) {
        if ("doctorOutLogin".equals(httpTag)) {
            String code = JsonUtils.getFiledData(object.toString(), "code");
            // Code 99009 from the logout call clears all stored preferences and returns RESULT_OK.
            // It also skips the base error handling. Every other error goes to super.
            if ("99009".equals(code)) {
                PreferenceHelper.getInstance(this).removeAll();
                setResult(RESULT_OK);
                finishActivity();
                return;
            }
        }
        super.handleActionError(httpTag, object);
    }

    private void getupdateDialog(String version,String description) {
        // The version and description are joined with a <br> and rendered through Html.fromHtml,
        // so markup in the description is interpreted.
        new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage(Html.fromHtml("请您获取最新版本" + version + "<br>" + description))
                .setPositiveButton("下次再说",null)

                .setNegativeButton("确定",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface,int i)
                    {
                        // The download address is looked up by key in the constants map and opened
                        // with ACTION_VIEW, leaving it to whichever app handles that URI.
                        Uri uri = Uri.parse(HttpMethodPublicConstants.getRequestUrlFromMap("APK_URL_71"));
                        Intent it = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(it);
                    }
                }).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}

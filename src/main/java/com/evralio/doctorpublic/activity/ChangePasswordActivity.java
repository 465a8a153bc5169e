/*
 * Lets a logged-in doctor change their password and returns to the login screen on success.
 * Tapping finish puts the old and new passwords into a JSON string and encrypts it with the
 * current system time. A signature made from the secret key and that same time, plus the app id
 * and user token, goes into the request params. The response comes back through
 * handleActionSuccess or handleActionError, matched by the modifyDoctorPassword tag.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.UserProvider;
import com.evralio.doctorpublic.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseDoctorActivity{
	//旧密码
	private TextView et_input_old_password;
	//新密码
	private TextView et_input_new_password;
	//完成
	private TextView img_input_content_finish;

	private UserProvider userProvider=null;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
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
		userProvider=new UserProvider(this,this);
		((TextView)F(R.id.tv_title_text)).setText("修改密码");
		et_input_old_password=(TextView)F(R.id.et_input_old_password);
		et_input_new_password=(TextView)F(R.id.et_input_new_password);
		img_input_content_finish=(TextView)F(R.id.img_input_content_finish);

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
		C(img_input_content_finish);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() ==R.id.rl_back){
				finishActivity();
			}
			else if(v.getId() == R.id.img_input_content_finish){
				String old_password=et_input_old_password.getText().toString();
				String new_password=et_input_new_password.getText().toString();
				// Rejects a new password equal to the old one before any request; two empty fields
				// also count as equal and are rejected.
				if(old_password.equals(new_password)){
					showToast("两次密码一致，请重新输入");
				}
				else{
					JSONObject json=new JSONObject();
					// If building the JSON fails, the error is reported and the request still goes
					// out with whatever fields were added.
					try {
						json.put("old",old_password);
						json.put("new",new_password);
					} catch (JSONException e) {
						exception(e);
					}
					String jStr=json.toString();

					String time= HttpUtils.getSystemTime();
					// The same time value is used both to encrypt the password payload and to make
					// the S signature below, so the two must come from a single getSystemTime
					// call.
					String userPassword=HttpUtils.encryption(time,jStr);
					ArrayMap<String, Object> params = new ArrayMap<String, Object>();
					params.put("password",userPassword);//密码
					//签名
					String secretKey= HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
					params.put("S",secretKey);
					//appid
					params.put("A",HttpMethodPublicConstants.getAppId());
					//token
					String token= UserInfo.getInstance().getToken();
					// An empty token, or the literal text "null", makes UserInfo reload its stored
					// data before the token is read again.
					if(TextUtils.isEmpty(token)||"null".equals(token)){
						UserInfo.getInstance().restData(BaseDoctorApplication.getInstance());
					}
					params.put("T", UserInfo.getInstance().getToken());
					userProvider.modifyDoctorPassword("modifyDoctorPassword", params);
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try {
			if ("modifyDoctorPassword".equals(httpTag)) {
				showToast("修改成功");
				// The login screen class is looked up by name under the app's package, so it must
				// exist at that path, or ClassNotFoundException is caught below.
				Intent intent=new Intent(this, Class.forName(getPackageName() + ".activity.LoginActivity"));
					startActivity(intent);
			}

		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	public void handleActionError(String httpTag, Object object) {
		try {
			if("modifyDoctorPassword".equals(httpTag)){
				// This specific response code is shown as a wrong old password, and the return
				// skips the base class's generic error handling.
				if(JsonUtils.getFiledData(object.toString(),"code").equals("99013")){
					showToast("您输入的旧密码错误。");
					return;
				}
			}
		} catch (Exception e) {
			exception(e);
		}
		// Any other tag or code falls through to the base handler, as does a case where reading
		// the response fails.
		super.handleActionError(httpTag,object);
	}
}

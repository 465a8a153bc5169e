/*
 * Collects a doctor's name, hospital, post title and department, then submits them and fetches IM
 * credentials before entering the app. The post title is picked from a fixed list in a dialog and
 * mapped to a short code on submit. A commit sends the encrypted profile through
 * finishDoctorDetail, and its success triggers getIMInfomation. That success stores userID, appID
 * and appToken in UserInfo, persists them and opens MainActivity. Both the back arrow and the
 * hardware back key open LoginActivity instead.
 */
package com.evralio.doctorpublic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.AppInitProvider;
import com.evralio.doctorpublic.doctorHttpProvider.LoginAndRegisterProvider;
import com.evralio.doctorpublic.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息界面
 */
public class ConsummateDetailActivity extends BaseDoctorActivity {

	private EditText et_input_doctor_name,et_input_hospital_name,et_input_office;
	/**
	 * A TextView, not an EditText: only the title dialog sets its text.
	 */
	private TextView et_input_post_name;
	
	private LinearLayout rl_input_post_name;

	private LoginAndRegisterProvider loginAndRegisterProvider = null;
	private AppInitProvider appInitProvider = null;
	
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		loginAndRegisterProvider = new LoginAndRegisterProvider(this, this);
		appInitProvider = new AppInitProvider(this, this);
		
		TextView title = (TextView) F(R.id.tv_title_text);
		title.setText("完善信息");
		
		et_input_doctor_name = (EditText) F(R.id.et_input_doctor_name);
		et_input_hospital_name = (EditText) F(R.id.et_input_hospital_name);
		et_input_post_name = (TextView) F(R.id.et_input_post_name);
		et_input_office = (EditText) F(R.id.et_input_office);
		rl_input_post_name = (LinearLayout) F(R.id.rl_input_post_name);

		// 点击职称栏，弹出职称选择对话框
		rl_input_post_name.setOnClickListener(new View.OnClickListener() {
			// These are the displayed titles. The commit handler compares against the same strings
			// to pick a code, so editing one here means editing it there too.
			String titles[] = { "主任医师", "教授", "副主任医师", "副教授", "主治医生", "住院医生", "实习医生" };

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ConsummateDetailActivity.this)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(titles, -1,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								et_input_post_name.setText(titles[which]);
							}
						}).setNegativeButton("确定", null).show();
			}
		});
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
		C(R.id.btn_commit);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				// LoginActivity is loaded by a class name built from getPackageName(); if no such
				// class exists, the ClassNotFoundException is caught below and passed to
				// exception().
				Intent intent = new Intent(this, Class.forName(getPackageName()+ ".activity.LoginActivity"));
				startActivity(intent);
				finishActivity();
			} else if (v.getId() == R.id.btn_commit) {
				// All four fields must be non-empty before anything is sent.
				if ((TextUtils.isEmpty(et_input_doctor_name.getText().toString()))
								|| (TextUtils.isEmpty(et_input_hospital_name.getText().toString()))
								|| (TextUtils.isEmpty(et_input_post_name.getText().toString())) 
								|| (TextUtils.isEmpty(et_input_office.getText()))) {
					showToast("请输入完整的个人信息");
				} else {
					try {
						JSONObject json = new JSONObject();
						json.put("realName", et_input_doctor_name.getText().toString());
						json.put("hospital", et_input_hospital_name.getText().toString());
						// Maps each title to its code; for example, the entry at index 4 of the
						// dialog list becomes "V". A title outside the list adds no "title" key.
						if ("实习医生".equals(et_input_post_name.getText().toString())) {
							json.put("title", "I");
						} else if ("住院医生".equals(et_input_post_name.getText().toString())) {
							json.put("title", "R");
						} else if ("主治医生".equals(et_input_post_name.getText().toString())) {
							json.put("title", "V");
						} else if ("副主任医师".equals(et_input_post_name.getText().toString())) {
							json.put("title", "A");
						} else if ("主任医师".equals(et_input_post_name.getText().toString())) {
							json.put("title", "C");
						} else if ("教授".equals(et_input_post_name.getText().toString())) {
							json.put("title", "P");
						} else if ("副教授".equals(et_input_post_name.getText().toString())) {
							json.put("title", "AP");
						}
						json.put("department", et_input_office.getText());
						
						// One timestamp feeds both the profile encryption and the secret key, so
						// both come from the same moment.
						String time = HttpUtils.getSystemTime();
						String userInfo = HttpUtils.encryption(time,json.toString());
						String secretKey = HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(),time);
						ArrayMap<String,Object> map = new ArrayMap<String,Object>();
						map.put("S", secretKey);//获取密钥
						map.put("A", HttpMethodPublicConstants.getAppId());
						map.put("T", UserInfo.getInstance().getToken());
						map.put("userInfo", userInfo);
						// Only the action name comes back to this screen; handleActionSuccess
						// continues with getIMInfomation when the result arrives.
						loginAndRegisterProvider.finishDoctorDetail("finishDoctorDetail", map);
					} catch (JSONException e) {
						exception(e);
					}
				}
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 获取融联云信息
	 */
	private void getronglianInformation() throws Exception{
		appInitProvider.getIMInfomation("getIMInfomation");
	}
	
	@Override
	public void handleActionSuccess(String what, Object json) {
		try {
			// Second step of the chain, reached only after finishDoctorDetail succeeded and
			// getronglianInformation issued the request.
			if ("getIMInfomation".equals(what)) {
				JSONObject userInfoJson = new JSONObject(json.toString());
				// getString throws JSONException if any of the three keys is missing; the catch
				// below reports it and the user stays on this screen.
				UserInfo.getInstance().setUserId(userInfoJson.getString("userID"))
									  .setAppKey(userInfoJson.getString("appID"))
									  .setAppToken(userInfoJson.getString("appToken"));
				// commit(this) runs after all three setters, so the stored values are complete.
				UserInfo.getInstance().commit(this);
				showToast("提交成功，已登录");
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finishActivity();
			}else if("finishDoctorDetail".equals(what)){
				getronglianInformation();
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_consummate_ll;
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
		// Opens the login screen and returns false without reaching super.onKeyDown. Only a failed
		// class lookup falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Intent intent = new Intent(this,Class.forName(getPackageName() + ".activity.LoginActivity"));
				startActivity(intent);
				return false;
			} catch (Exception e) {
				exception(e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

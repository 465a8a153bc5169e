/*
 * Lets the doctor switch a private-doctor service on or off and edit a member limit and weekly and
 * monthly prices. The starting switch state comes from the "myIsPrivateDoctor" extra, and the
 * shown values come from the cached "get_modify_price" list. Tapping a row opens an input dialog
 * that only rewrites that row's text. Save with the switch on sends setPrivateDoctor; its success
 * triggers settingprice, which sends modifySettingPrice, and that success caches the values and
 * returns true. Save with the switch off sends closePrivateDoctor and returns false on success.
 * Error code 78003 on closing is shown as a toast, and the activity stays open.
 */
package com.evralio.doctorpublic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.core.util.JsonUtils;
import com.evralio.core.util.PreferenceHelper;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.DoctorProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateDoctorSettingActivity extends BaseDoctorActivity {
	private TextView tv_weekly_price, tv_monthly_price, confirm_save, tv_bind_people;
	private ImageView img_private_doctor_switch;
	private RelativeLayout rl_bind_people, rl_week, rl_month;
	/**
	 * Mirrors the switch image. Save reads only this flag to choose between the open and close
	 * requests, and nothing is sent when it is toggled.
	 */
	private boolean btnToggle = false;
	private boolean myIsPrivateDoctor = false;
	private DoctorProvider	doctorProvider	= null; 
	/**
	 * Filled by settingprice just before modifySettingPrice is sent and read back in
	 * handleActionSuccess, so the cache holds exactly what was submitted.
	 */
	private String week_str, month_str, memberNum_str;
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		doctorProvider = new DoctorProvider(this, this);
		myIsPrivateDoctor = getIntent().getBooleanExtra("myIsPrivateDoctor", false);
		((TextView) F(R.id.tv_title_text)).setText("私人医生设置");
		tv_weekly_price = (TextView) findViewById(R.id.tv_weekly_price);
		tv_monthly_price = (TextView) findViewById(R.id.tv_monthly_price);
		confirm_save = (TextView) findViewById(R.id.confirm_save);
		img_private_doctor_switch = (ImageView) findViewById(R.id.img_private_doctor_switch);
		tv_bind_people = (TextView) findViewById(R.id.tv_bind_people);
		if (myIsPrivateDoctor) {
			img_private_doctor_switch.setImageResource(R.drawable.ic_save_template_yes);
			// The preference records the state the screen was opened with; later taps on the
			// switch do not update it.
			PreferenceHelper.getInstance(this).putString("open_docotor","开通");
			btnToggle = true;
		} else {
			img_private_doctor_switch.setImageResource(R.drawable.ic_save_template_no);
			PreferenceHelper.getInstance(this).putString("open_docotor","未开通");
			btnToggle = false;
		}

		rl_bind_people = (RelativeLayout) findViewById(R.id.rl_bind_people);
		rl_week = (RelativeLayout) findViewById(R.id.rl_week);
		rl_month = (RelativeLayout) findViewById(R.id.rl_month);
	}

	@Override
	public void initData() throws Exception {

		List<HashMap<String, Object>> objectList = PreferenceHelper.getInstance(
				PrivateDoctorSettingActivity.this).getObjectFromShared("get_modify_price");
		// Only the first map is read. It is the one written by handleActionSuccess after
		// modifySettingPrice, holding memberNum, week and month as strings; the default visit
		// settings may have saved it with "single" alone, and then there is nothing to show.
		if (objectList != null && objectList.get(0).containsKey("week")) {
			final HashMap<String,Object> hashMap=objectList.get(0);
			final String week=hashMap.get("week").toString();
			final String month=hashMap.get("month").toString();
			hashMap.containsKey("memberNum");
			String people=hashMap.get("memberNum").toString();
			tv_weekly_price.setText(week);
			tv_monthly_price.setText(month);
			// The count is always shown with the 人 suffix: empty or the text "null" gives "0人",
			// "5" gives "5人", and "5人" is kept as it is, so the suffix is never doubled.
			if(people==null||TextUtils.isEmpty(people)||"null".equals(people)){
				tv_bind_people.setText("0人");
			}else {
				
				if(people.indexOf("人")>=0){
					tv_bind_people.setText(people);
				}else{
					tv_bind_people.setText(people+"人");
				}
			}
		}
		
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		img_private_doctor_switch.setOnClickListener(this);
		rl_bind_people.setOnClickListener(this);
		rl_week.setOnClickListener(this);
		rl_month.setOnClickListener(this);
		confirm_save.setOnClickListener(this);
		C(R.id.rl_back);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_private_doctor_setting;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try{
		if (v.getId() == R.id.img_private_doctor_switch) {
			// Both flags flip together, and the image is swapped to match.
			if (!btnToggle) {
				img_private_doctor_switch.setImageResource(R.drawable.ic_save_template_yes);
				btnToggle = true;
				myIsPrivateDoctor = true;
			} else {
				img_private_doctor_switch.setImageResource(R.drawable.ic_save_template_no);
				btnToggle = false;
				myIsPrivateDoctor = false;

			}
		} else if(v.getId()==R.id.confirm_save){
		
			if(btnToggle){
				showLoadingDialog("");
				// The activity does not finish here. It waits for the request result in
				// handleActionSuccess or handleActionError.
				doctorProvider.setPrivateDoctor("setPrivateDoctor");
			}else{
				showLoadingDialog("");
				doctorProvider.closePrivateDoctor("closePrivateDoctor");
			}
		
		}else if (v.getId() == R.id.rl_bind_people) {

			// The title string, not the last argument, selects the check in the dialog: "调整人数"
			// goes to the integer branch, and the price rows use "调整价格".
			showDialog_Layout(PrivateDoctorSettingActivity.this,tv_bind_people,"调整人数",1);

		} else if (v.getId() == R.id.rl_week) {

			showDialog_Layout(PrivateDoctorSettingActivity.this,tv_weekly_price,"调整价格",2);

		} else if (v.getId() == R.id.rl_month) {

			showDialog_Layout(PrivateDoctorSettingActivity.this,tv_monthly_price,"调整价格",3);
		} else if(v.getId()==R.id.rl_back){
			finishActivity();
		}
		}catch(Exception e){
			exception(e);
		}
	}
	// show dialog_layout
	private void showDialog_Layout(Context context,final TextView textView, final String title,int type) throws Exception{

		LayoutInflater inflater = LayoutInflater.from(PrivateDoctorSettingActivity.this);
		final View textEntryView = inflater.inflate(R.layout.dialoglayout, null);
		final EditText edtInput = (EditText) textEntryView.findViewById(R.id.edtInput);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(title);
		builder.setView(textEntryView);
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if("调整价格".equals(title)){
					String value=edtInput.getText().toString();
					// Empty input clears the price. A value below 1, such as 0.5, is rejected with
					// a toast and the old price stays; so does text that is not a number.
					if(TextUtils.isEmpty(value) ){
						textView.setText("");
					}else{
						try {
							if(Double.valueOf(value)<1){
								showToast("金额必须在1元以上。");
							}else{
								textView.setText(value);
							}
						} catch (Exception e) {
							exception(e);
						}
					}
				}else{
					// The member count must parse as an integer of at most 10. "12" shows a toast
					// and the old text stays; "8" is written as "8". Empty or non-numeric text
					// throws inside the try, goes to exception(e), and leaves the view as it was.
					String value=edtInput.getText().toString();
					try {
						if(Integer.parseInt(value)>10){
							showToast("人数最多不能超过10人。");
						}else{
							textView.setText(value);
						}
					} catch (Exception e) {
						exception(e);
					}
					
				}
				

			}

		});

		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}

		});

		builder.show();
		// Asks for the soft keyboard so the user can type into the dialog field straight away.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(textEntryView, 0);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try{
			if("setPrivateDoctor".equals(httpTag)){   //开通私人医生服务成功
				// Opening is a two-step chain: only after the service is switched on are the
				// prices sent, and the screen closes only after that second request succeeds.
				settingprice();
			}else if("modifySettingPrice".equals(httpTag)){  //设置价格成功。
				// Stored as a one-element list of one map, the shape initData reads back with
				// get(0) and the "week" key.
				List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("memberNum", memberNum_str);
				map.put("week", week_str);
				map.put("month", month_str);
				lists.add(map);
				PreferenceHelper.getInstance(PrivateDoctorSettingActivity.this).saveData("get_modify_price", lists);
				showToast("确认成功");
				Intent intent = new Intent();
				intent.putExtra("myIsPrivateDoctor", true);
				setResult(RESULT_OK, intent);
				finishActivity();
			}else if("closePrivateDoctor".equals(httpTag)){   //关闭私人医生服务
				Intent intent = new Intent();
				intent.putExtra("myIsPrivateDoctor", false);
				setResult(RESULT_OK, intent);
				finishActivity();
			}
		}catch(Exception e)
			
		{
			exception(e);
		}
	}
	@Override
	public void handleActionError(String httpTag, Object object) {
		// Code 78003 on closing is handled here, and the return skips the base handler; every
		// other error, and every other tag, goes to super.handleActionError.
		if("closePrivateDoctor".equals(httpTag)){
			String code = JsonUtils.getFiledData(object.toString(), "code");
			if ("78003".equals(code)) {
				showToast("当前有会员绑定您为私人医生，暂时不可关闭。");
				return ;
			}
		}
		super.handleActionError(httpTag, object);
	}
	private void settingprice() throws Exception {
		// Values are read from the views at send time and kept in fields so the success handler
		// caches the same ones. memberNum goes as the number, without the 人 the view shows.
		week_str = tv_weekly_price.getText().toString();
		month_str = tv_monthly_price.getText().toString();
		memberNum_str = tv_bind_people.getText().toString().replace("人", "");
		// The three values are sent as strings inside one JSON text under the "setting" parameter.
		// For example, week "30", month "100" and a view showing "5人" give
		// {"memberNum":"5","week":"30","month":"100"}.
		JSONObject setting = new JSONObject();
		try {
			setting.put("memberNum", memberNum_str);
			setting.put("week", week_str);
			setting.put("month", month_str);
		} catch (JSONException e) {
			exception(e);
		}
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("setting", setting.toString());
		doctorProvider.modifySettingPrice("modifySettingPrice", params);
	}
	@Override
	protected String getPageName() {
		return null;
	}
	
	
}

/*
 * Shows the withdrawal bank-card screen, whose help text opens a bottom sheet for calling for
 * help. Tapping the help text builds an AlertDialog with a custom layout. Its call row dials a
 * fixed number, asking for CALL_PHONE permission on Android 6.0 and later first, and its cancel
 * row dismisses the dialog.
 */
package com.evralio.doctorpublic.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralio.doctorpublic.BaseDoctorApplication;
import com.evralio.doctorpublic.R;

public class CardListActivity extends BaseDoctorActivity {
	private TextView tv_help;
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		((TextView) F(R.id.tv_title_text)).setText("我的提现银行卡");
		tv_help= (TextView) F(R.id.tv_help);
		// The font tag colours part of the text, so it is rendered with Html.fromHtml rather than
		// set as plain text.
		String str="添加银行卡请联系<font color='blue'>医助</font>";
		tv_help.setText(Html.fromHtml(str));
	}

	@Override
	public void initData() throws Exception {

	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(tv_help);
		C(R.id.rl_back);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			if (v.getId() == R.id.rl_back) {
				finishActivity();
			}
			else  if (v.getId() == R.id.tv_help) {
				final AlertDialog phoneDialog = new AlertDialog.Builder(this).create();
				// The content view is set after show(), so the custom layout takes the place of
				// the dialog's default content.
				phoneDialog.show();
				phoneDialog.getWindow().setContentView(R.layout.item_phones);
				//使其从底部弹出
				phoneDialog.getWindow().setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = phoneDialog.getWindow().getAttributes();
				// Widens the dialog from the application's stored display width.
				lp.width= BaseDoctorApplication.getInstance().getDiaplayWidth()+4;
				phoneDialog.getWindow().setAttributes(lp);
				//拨打电话
				phoneDialog.findViewById(R.id.rl_client_phone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// From Android 6.0 on, CALL_PHONE is a runtime permission. If it is not
						// granted, this tap only asks for it and starts no call.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(CardListActivity.this,
									Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
								startActivity(intent);
							} else {
								ActivityCompat.requestPermissions(CardListActivity.this, new String[] { Manifest.permission.CALL_PHONE }, 0);
							}
						}
						else{
							// Before Android 6.0 the permission is granted at install, so the call
							// starts directly.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
							startActivity(intent);
						}

					}
				});
				//取消
				phoneDialog.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneDialog.dismiss();
					}
				});
			}

		} catch (Exception e) {
			exception(e);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.my_activity_card_list;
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

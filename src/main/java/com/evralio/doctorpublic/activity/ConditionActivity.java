/*
 * Shows one offline prescription record for a member. The screen reads the report and member IDs
 * and optional title texts from the launching intent, then requests the detail through
 * PatientProvider in initData. It fills the views when handleActionSuccess receives the
 * "getOfflinePrescriptionDetail" result. Only the first bean of the returned list is shown, and
 * its comma-separated image IDs become a row of thumbnails. Tapping a thumbnail opens
 * PhotoWallActivity with full-size URLs for every image and the tapped index.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.core.util.GlideImageLoaderUtils;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.ConditionBean;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;
import com.evralio.doctorpublic.util.HttpUtils;
import com.evralio.kangs.activity.PhotoWallActivity;

import java.util.ArrayList;
import java.util.List;

public class ConditionActivity extends BaseDoctorActivity {

	private TextView tv_time = null;
	private TextView tv_bl_content = null;
	private TextView bottomTitle = null;
	private LinearLayout gallery_id = null;

	private long type = 0;
	private String reportID = null;
	private String memberID = null;
	private PatientProvider patientProvider = null;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		// The provider gets this activity twice: as context, and as the callback whose
		// handleActionSuccess receives results keyed by action name.
		patientProvider = new PatientProvider(this, this);
		type = getIntent().getLongExtra("type", 0);
		reportID = getIntent().getStringExtra("reportID");
		memberID = getIntent().getStringExtra("memberID");
		
		tv_time = (TextView) F(R.id.tv_time);
		bottomTitle = (TextView) F(R.id.bottomTitle);
		tv_bl_content = (TextView) F(R.id.tv_bl_content);
		gallery_id = (LinearLayout) F(R.id.gallery_id);
		
		// A missing or empty "bottomTitle" extra falls back to the fixed default text; the page
		// title below follows the same rule.
		String bottomTitleValue = getIntent().getStringExtra("bottomTitle");
		if(TextUtils.isEmpty(bottomTitleValue)){
			bottomTitleValue = "线下处方（仅医生可见）";
		}
		bottomTitle.setText(bottomTitleValue);
		
		String title = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title = "线下处方";
		}
		TextView titleTV = (TextView) F(R.id.tv_title_text);
		titleTV.setText(title);
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params = new ArrayMap<String, Object>();
		params.put("memberID", memberID);
		params.put("reportID",reportID);
		// The action name passed here is the key handleActionSuccess matches on, so both strings
		// must stay equal.
		showLoadingDialog("");
		patientProvider.getOfflinePrescriptionDetail("getOfflinePrescriptionDetail", params);
	}

	@Override
	public void fillView() throws Exception {

	}

	@Override
	public void initListener() throws Exception {
		C(R.id.rl_back);
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			switch (v.getId()) {
			case R.id.rl_back:
				finishActivity();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String what, Object object) {
		try {
			if ("getOfflinePrescriptionDetail".equals(what)) {
				// ----------------------线下处方--------------------------------------//
				List<ConditionBean> resultBean = (List<ConditionBean>) object;
				// A null or empty list leaves the views as laid out, with no time, text or images.
				if (resultBean == null || resultBean.isEmpty()) {
					return;
				}
				ConditionBean bean = resultBean.get(0);
				tv_time.setText("检查时间:"+getTextByStr(bean.getReportDate()) );
				
				tv_bl_content.setText(getTextByStr(bean.getDescription()) );
				// Image IDs that are empty or the literal text "null" produce no thumbnails.
				if (!TextUtils.isEmpty(bean.getImgID()) && !"null".equals(bean.getImgID())) {
					// For example "a1,b2" yields two entries, so two thumbnails are added in that
					// order; split drops trailing empty pieces.
					final String[] imgIdList = bean.getImgID().split(",");
					if (imgIdList != null && imgIdList.length > 0) {
						for (int i = 0; i < imgIdList.length; i++) {
							ImageView iv = new ImageView(this);
							// Sizes are in pixels: each thumbnail is 120 by 120 with a 10-pixel
							// gap to its right.
							LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(120, 120);
							lps.rightMargin = 10;
							iv.setLayoutParams(lps);
							getInitHeader(iv, imgIdList, i);
							gallery_id.addView(iv);
						}
					}

				}
				// ----------------------线下处方--------------------------------------//
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Builds the thumbnail URL for objectIDs[position], loads it into iv through Glide, and
	 * attaches a click handler that opens the photo wall at that same position.
	 */
	private void getInitHeader(final ImageView iv, final String[] objectIDs, final int position) 
					throws Exception {
		// The key is derived once per thumbnail from the app secret and the current time, and the
		// click handler reuses it for the full-size URLs instead of deriving it again.
		final String secretKey = HttpUtils.encryption(
							HttpMethodPublicConstants.getSecretKey(),
							HttpUtils.getSystemTime());
		String url =  HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_THUMILE_35")+"?A="+
						HttpMethodPublicConstants.getAppId()+"&S="+secretKey+
						"&T="+UserInfo.getInstance().getToken()+
						"&objectID="+objectIDs[position];
		GlideImageLoaderUtils.getInstance().loadUrlImage(this, iv, url);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ArrayList<String> urls = new ArrayList<String>();
					// Every ID in the array gets a full-size URL, not just the tapped one, so the
					// photo wall can page through all images starting at position.
					for (String objectID : objectIDs) {
						String urlBig = HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHOTO_YIMG_36")+"?A="+
										HttpMethodPublicConstants.getAppId()+"&S="+secretKey+
										"&T="+UserInfo.getInstance().getToken()+
										"&objectID="+objectID;
						urls.add(urlBig);
					}

					Intent intent = new Intent(ConditionActivity.this, PhotoWallActivity.class);
					intent.putStringArrayListExtra("mData", urls);
					intent.putExtra("position", position);
					startActivity(intent);
				} catch (Exception e) {
					exception(e);
				}
			}
		});
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_condition_reporter;
	}

	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return getPackageName();
	}

	/*
	 * 做健壮性判断的方法
	 */
	protected String getTextByStr(String str) {
		// Null, empty and the literal string "null" all become an empty string, so server
		// placeholders never show on screen.
		return (TextUtils.isEmpty(str) || "null".equals(str)) ? "" : str;
	}
}

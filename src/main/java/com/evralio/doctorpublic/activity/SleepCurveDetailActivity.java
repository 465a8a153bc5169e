/*
 * Shows a member's sleep curve as a web page inside a WebView. The member id arrives as the
 * "memberId" intent extra, and initData sends it in a "getSleepCurve" request. When that request
 * succeeds, the response's string form is loaded as the page URL. The progress bar is hidden
 * either when the page finishes loading or when the request fails.
 */
package com.evralio.doctorpublic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

/**
 * 睡眠曲线详情
 */
public class SleepCurveDetailActivity extends BaseDoctorActivity {

	/**
	 * Read from the intent extra whose key is spelled exactly "memberId", and passed on unchanged
	 * as the request parameter of the same name.
	 */
	private String memberId = null;
	private WebView wb_shui_mian=null;
	private ProgressBar progress_bar=null;
	private PatientProvider patientProvider = null;
	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		this.memberId=getIntent().getStringExtra("memberId");
		// Must be created before initData runs, because initData calls it straight away.
		this.patientProvider=new PatientProvider(this, this);
		
		wb_shui_mian=(WebView) this.findViewById(R.id.wb_shui_mian);
		this.progress_bar=(ProgressBar) this.findViewById(R.id.progress_bar);
		
		WebSettings webSettings = wb_shui_mian.getSettings();
		webSettings.setJavaScriptEnabled(true);
		this.wb_shui_mian.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden only here and in handleActionError, so it stays
                // visible from the start until one of those runs.
                progress_bar.setVisibility(View.GONE);
            }
        });
	}

	@Override
	public void initData() throws Exception {
		ArrayMap<String, Object> params=new ArrayMap<String, Object>();
		params.put("memberId", this.memberId);
		// The tag string must match the one checked in handleActionSuccess and handleActionError;
		// otherwise the response is ignored and the bar never hides.
		this.patientProvider.getSleepCurve("getSleepCurve",params);

	}

	@Override
	public void fillView() throws Exception {
		
	}
	@Override
	public void handleActionSuccess(String httpTag, Object object) {
		try{
			if("getSleepCurve".equals(httpTag)){
				// The success object is not parsed; its toString() value is used directly as the
				// URL to load.
				this.wb_shui_mian.loadUrl(object.toString());
			}
		}catch(Exception ex){
			this.exception(ex);
		}
	}

	@Override
	public void handleActionError(String httpTag, Object object) {
		super.handleActionError(httpTag, object);
		if("getSleepCurve".equals(httpTag)){
			// A failed request means no page load will follow, so onPageFinished will never hide
			// the bar; it is hidden here instead.
			this.progress_bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void initListener() throws Exception {
		this.findViewById(R.id.rl_back).setOnClickListener(this);
	}
	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try{
			if(v.getId()==R.id.rl_back){
				this.finishActivity();
			}
		}catch(Exception ex){
			this.exception(ex);
		}
	}
	@Override
	protected int getTitleId() {
		return 0;
	}

	@Override
	protected String getPageName() {
		return this.getPackageName();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sleep_curve_detail_activity;
	}

}

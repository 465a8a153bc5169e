/*
 * Displays a constitution check result page in a WebView, loading the "url" intent extra with
 * JavaScript enabled. A WebViewClient shows the progress bar when a page starts and hides it when
 * the page finishes, so redirects and in-page navigation toggle it again. The back button only
 * finishes the activity.
 */
package com.evralio.doctorpublic.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evralio.doctorpublic.R;

/**
 * 体质检测详情
 */
public class ConstitutionCheckDetailActivity extends BaseDoctorActivity {

	private WebView wb_shui_mian = null;
	private ProgressBar progress_bar = null;
	private String url = null;

	@Override
	public void initViewFromXML(Bundle savedInstanceState) throws Exception {
		url = getIntent().getStringExtra("url");
		wb_shui_mian = (WebView) F(R.id.wb_shui_mian);
		progress_bar = (ProgressBar) F(R.id.progress_bar);
		wb_shui_mian.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient also keeps link navigation inside this WebView rather than
		// handing it to an external browser.
		wb_shui_mian.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_bar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress_bar.setVisibility(View.VISIBLE);
			}
		});
		// Loading starts during view setup, which leaves initData and fillView with nothing to do.
		wb_shui_mian.loadUrl(url);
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
	}

	@Override
	protected void onButtonClick(View v) {
		super.onButtonClick(v);
		try {
			switch (v.getId()) {
				case R.id.rl_back:// 返回
					finishActivity();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			exception(e);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.constitution_check_detail_activity;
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

/*
 * Shows a sleep-check report in a WebView and links to the sleep curve screen. The page URL and
 * the member id come from intent extras read in initViewFromXML, which also enables JavaScript and
 * starts loading at once. A WebViewClient shows the progress bar when a page starts and hides it
 * when it finishes. The graph button passes the same member id on to SleepCurveDetailActivity.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evralio.doctorpublic.R;

public class SleepChechDetailActivity extends BaseDoctorActivity {

    //睡眠检测的url
    private String url = null;
    //会员id
    private String memberId = null;
    private WebView wb_shui_mian = null;
    private ProgressBar progress_bar = null;

    @Override
    protected int getLayoutId() {
        return R.layout.sleep_chech_detail_activity;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        url = getIntent().getStringExtra("url");
        memberId = getIntent().getStringExtra("memberId");
        wb_shui_mian = (WebView) findViewById(R.id.wb_shui_mian);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        //设置可以执行js脚本
        wb_shui_mian.getSettings().setJavaScriptEnabled(true);
        // Both callbacks fire for every page the view loads, including links followed inside it.
        // Each toggle of the bar therefore tracks the latest page.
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
        // The load happens during view setup, so initData has nothing to fetch. A missing "url"
        // extra leaves url null.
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
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.tv_shuimian_graph).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.tv_shuimian_graph) {
                // The member id given to this screen is forwarded unchanged under the same
                // "memberId" key.
                Intent intent = new Intent(SleepChechDetailActivity.this, SleepCurveDetailActivity.class);
                intent.putExtra("memberId", memberId);
                startActivity(intent);
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}

/*
 * Shows a member's new-format constitution check detail in a WebView whose page address comes from
 * the server. initData sends memberId through PatientProvider, and the success callback for that
 * request loads the returned value as a URL. A list button opens the record list for the same
 * member, and the back area closes the screen.
 */
package com.evralio.doctorpublic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.doctorHttpProvider.PatientProvider;

/**
 * 新体质检测详情
 */

public class NewConstitutionCheckDetailActivity extends BaseDoctorActivity {
    private String memberId = null;
    private WebView mConstitutionWebView = null;

    private PatientProvider patientProvider = null;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        memberId = getIntent().getStringExtra("memberId");

        patientProvider = new PatientProvider(this, this);

        mConstitutionWebView = (WebView) findViewById(R.id.mConstitutionWebView);
        WebSettings settings = mConstitutionWebView.getSettings();
        // JavaScript is enabled for the loaded page. Setting a WebViewClient keeps link navigation
        // inside this WebView instead of handing it to an external browser.
        settings.setJavaScriptEnabled(true);

        mConstitutionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });
    }

    @Override
    public void initData() throws Exception {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        // memberId is null if the intent lacked the extra, and it is sent unchanged.
        arrayMap.put("memberId", memberId);

        patientProvider.getConstituionNewDetail("getConstituionNewDetail", arrayMap);
    }

    @Override
    public void handleActionSuccess(String httpTag, Object object) {
        try {
            if ("getConstituionNewDetail".equals(httpTag)) {
                // The result object's toString is used as the URL, so for this tag the provider
                // must return the address itself.
                mConstitutionWebView.loadUrl(object.toString());
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void fillView() throws Exception {

    }

    @Override
    public void initListener() throws Exception {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.mConstitutionList).setOnClickListener(this);
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);

        try {
            if (v.getId() == R.id.rl_back) {
                finishActivity();
            } else if (v.getId() == R.id.mConstitutionList) {
                // Passes on the same memberId, so the record list shows this member's history.
                Intent intent = new Intent(this, ConstitutionCheckRecordListActivity.class);
                intent.putExtra("memberId", memberId);
                startActivity(intent);
            }

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_constitution_check_detail_activity;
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

/*
 * Opens a remote page inside an embedded WebView. The address is the "url" extra with query
 * parameters appended: S is a value from HttpUtils.encryption of the app secret and the current
 * system time, A is the app id, T is the current user's token, and projectID comes from the extra
 * of that name. A custom WebViewClient loads every followed link in the same view, so browsing
 * stays inside the app.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.UserInfo;
import com.evralio.doctorpublic.util.HttpUtils;

/**
 * 文件描述 web
 */

public class ScientificWebViewActivity extends BaseDoctorActivity {
    private String path;
    /**
     * Filled once in initViewFromXML and read only for the first loadUrl. Later link navigation
     * does not go through it.
     */
    private StringBuilder urlbuilder = new StringBuilder();
    private WebView webview_content;
    private String projectID;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        webview_content = (WebView) findViewById(R.id.webview_content);
        path = getIntent().getStringExtra("url");
        projectID = getIntent().getStringExtra("projectID");
        // The values are concatenated as plain text. If the "projectID" extra is absent, Java
        // string concatenation writes the word "null" into the query.
        urlbuilder.append(path + "?S=" + HttpUtils.encryption(HttpMethodPublicConstants.getSecretKey(), HttpUtils.getSystemTime()) + "&A=" + HttpMethodPublicConstants.getAppId() + "&T=" + UserInfo.getInstance().getToken() + "&projectID=" + projectID);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Starts loading the built address right after the back row is wired.
        webview_content.loadUrl(urlbuilder.toString());
        // Later link clicks are routed through this client instead of the WebView's default
        // handling.
        webview_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                // Returning true tells the WebView the navigation was handled here, after loading
                // the link in this same view, so no outside browser is asked to open it.
                return true;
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

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scientific_webview;
    }

    @Override
    protected int getTitleId() {
        // Unlike most screens here, this one supplies a title layout id.
        return R.layout.layout_activity_title;
    }

    @Override
    protected String getPageName() {
        return getPackageName();
    }
}

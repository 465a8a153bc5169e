/*
 * Shows the doctor user agreement as a web page inside this screen. initViewFromXML sets the title
 * text ("User Agreement"), finds the WebView, enables JavaScript and built-in zoom, starts loading
 * the agreement page and installs a WebViewClient. The back control registered in initListener is
 * handled in onButtonClick, which finishes the activity. initData and fillView are empty, and the
 * layout comes from getLayoutId.
 */
package com.evralio.doctorpublic.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.doctorpublic.R;

public class UserAgreementActivity  extends BaseDoctorActivity {

    private  WebView user_argeement_webview;
    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        ((TextView) F(R.id.tv_title_text)).setText("用户协议");
        user_argeement_webview = (WebView) findViewById(R.id.wv_user_agreement_content_text);
        user_argeement_webview.getSettings().setJavaScriptEnabled(true);
        user_argeement_webview.getSettings().setBuiltInZoomControls(true);
        user_argeement_webview.loadUrl("http://www.doctorapp.example/app/User_Agreement/doctor.html");

        // The custom client keeps every followed link inside this WebView. Without a client, the
        // system would pass navigation to another app. It also turns page-load failures into a
        // short toast.
        user_argeement_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);   //使用当前WebView处理跳转
                return true;         //true表示此事件在此处被处理
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  //网页加载失败时的回调
                // The toast text is "Oh no! " followed by the WebView's error description, so
                // nothing more is shown on failure.
                Toast.makeText(UserAgreementActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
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
    }

    @Override
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {
            // Only rl_back has a case here; other ids are left to super.onButtonClick, which runs
            // first, and any exception goes to exception(e).
            switch (v.getId()) {
                case R.id.rl_back:
                    finishActivity();
                    break;
            }
        } catch (Exception e) {
            exception(e);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    protected String getPageName() {
        return null;
    }
}

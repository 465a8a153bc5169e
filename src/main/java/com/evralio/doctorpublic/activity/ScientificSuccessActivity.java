/*
 * Shows a fixed confirmation screen with a tap-to-copy contact address and a back control. The
 * boolean "isRefresh" extra decides whether leaving the screen first notifies the research
 * listener held by DoctorPublicListenerManager, so the screen below can reload its list. Both
 * exits do this check: the back row's own click listener and the hardware back key in onKeyDown.
 * If no listener is registered, the screen just closes.
 */
package com.evralio.doctorpublic.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.listener.DoctorPublicListenerManager;

/**
 * 文件描述 ScientificSuccessActivity
 */

public class ScientificSuccessActivity extends BaseDoctorActivity {


    private TextView tv_copy;
    private ClipboardManager cmb;
    private boolean isRefresh = false;

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // Read once when the view is built. A missing extra defaults to false, so by default
        // neither exit path fires the listener.
        isRefresh = getIntent().getBooleanExtra("isRefresh", false);//true 是刷新列表,false不刷新
        TextView tv_title_text = F(R.id.tv_title_text);
        tv_title_text.setText("科研调查");
        // Fetched once and kept in a field, so the copy click below reuses the same clipboard
        // service.
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever text is on the clipboard with the fixed address. The toast
                // after it confirms the copy.
                cmb.setText("research@example.com");
                showToast("复制成功。");
            }
        });
        // This listener is attached directly to rl_back. It does the refresh check itself before
        // closing.
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isRefresh) {
                        // The listener is looked up on every click rather than cached. This way a
                        // listener registered or cleared after this screen opened is honoured, and
                        // null means nobody wants the refresh.
                        if (DoctorPublicListenerManager.getIntence().getOnScientificResearchListener() != null) {
                            DoctorPublicListenerManager.getIntence().getOnScientificResearchListener().onScientificResearch();
                        }
                    }
                    // Runs whether or not a listener was called, so the screen closes in every
                    // case.
                    finishActivity();

                } catch (Exception e) {
                    exception(e);
                }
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
        // rl_back keeps its listener from initViewFromXML, which refreshes the list when isRefresh is set
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scientific_success;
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
    protected void onButtonClick(View v) {
        super.onButtonClick(v);
        try {

            if (v.getId() == R.id.rl_back) {
                finishActivity();
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key with isRefresh set notifies the listener. Every other key, and back
        // without the flag, goes straight to the default handling.
        if (isRefresh && keyCode == KeyEvent.KEYCODE_BACK) {
            if (DoctorPublicListenerManager.getIntence().getOnScientificResearchListener() != null) {
                DoctorPublicListenerManager.getIntence().getOnScientificResearchListener().onScientificResearch();
            }
        }
        // Leaves the actual back handling to the superclass, so the key still closes the screen
        // after the notification.
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * The chat page's evaluation tab. It only supplies a layout to BaseDoctorFragment, and all four
 * setup hooks are empty, so the tab shows only the static layout with no data loading or
 * listeners.
 */
package com.evralio.doctorpublic.fragment;

import android.os.Bundle;

import com.evralio.doctorpublic.R;

/**
 * <b>描述: </b>会话页面的评价标签：患者对医生的评价（暂无评价数据）<br/>
 */
public class ChatEvaluateFragment extends BaseDoctorFragment {

    @Override
    protected int getLayoutId() {
        // The fragment's entire content comes from this layout resource.
        return R.layout.fragment_chat_evaluate;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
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
}

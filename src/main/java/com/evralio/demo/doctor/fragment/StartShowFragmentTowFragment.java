/*
 * Supplies only a layout id to the base fragment. The four setup hooks are empty because there is
 * nothing to bind, load or listen to, so the page is just what fragment_start_show_tow inflates.
 */
package com.evralio.demo.doctor.fragment;

import android.os.Bundle;

import com.evralio.demo.doctor.R;
import com.evralio.doctorpublic.fragment.BaseDoctorFragment;

/**
 * Page 2 of the start-up show: a picture and its text, no actions.
 */
public class StartShowFragmentTowFragment extends BaseDoctorFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_show_tow;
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

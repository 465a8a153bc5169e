/*
 * Fragment that inflates fragment_start_show_three and makes its tv_start_main view open
 * LoginActivity when tapped. Of the BaseDoctorFragment hooks, only initViewFromXML does any work;
 * initData, fillView and initListener are left empty.
 */
package com.evralio.demo.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralio.demo.doctor.R;
import com.evralio.demo.doctor.activity.LoginActivity;
import com.evralio.doctorpublic.fragment.BaseDoctorFragment;

public class StartShowFragmentThreeFragment extends BaseDoctorFragment {
    private TextView tv_start_main;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_start_show_three;
    }

    @Override
    public void initViewFromXML(Bundle savedInstanceState) throws Exception {
        // The cast requires the tv_start_main view in this layout to be a TextView; otherwise a
        // ClassCastException is thrown.
        tv_start_main = (TextView) F(R.id.tv_start_main);
        tv_start_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is started without finishing the host activity.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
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
}

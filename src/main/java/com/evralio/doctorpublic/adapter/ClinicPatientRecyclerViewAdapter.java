/*
 * Lists a patient's clinic examination records, one row per OfflineClinic, showing its report
 * date. Tapping a row opens ConditionActivity with the record's objectID and the adapter's
 * memberId.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.ConditionActivity;
import com.evralio.doctorpublic.bean.OfflineClinic;

import java.util.List;

/**
 *诊所检查记录适配器
 * */
public class ClinicPatientRecyclerViewAdapter extends BaseRecyclerListAdapter<OfflineClinic> {

    /**
     * Stays null when the three-argument constructor is used, in which case the "memberID" extra
     * is sent as null.
     */
    private String memberId =null;

    public ClinicPatientRecyclerViewAdapter(Context mContext, int layoutId, List<OfflineClinic> mData) {
        super(mContext, layoutId, mData);
    }
    /**
     * @param memberId 患者id，点击条目时传给检查记录页面
     * */
    public ClinicPatientRecyclerViewAdapter(Context mContext, int layoutId, List<OfflineClinic> mData,String memberId) {
        super(mContext, layoutId, mData);
        this.memberId = memberId;
    }

    @Override
    public void getView(RecyclerViewHoler holer, final OfflineClinic offlineClinic, int position) throws Exception {
        holer.setText(R.id.tv_content,"检查日期："+offlineClinic.getReportDate());
        // itemView is not declared here, so it comes from the base adapter. A new listener is
        // attached on every bind and captures this row's offlineClinic.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ConditionActivity.class);
                // Concatenating with "" makes the extra a String whatever getObjectID returns, so
                // the receiver must read "reportID" as a string.
                intent.putExtra("reportID",""+offlineClinic.getObjectID());
                intent.putExtra("memberID", memberId);
                mContext.startActivity(intent);
            }
        });

    }
}

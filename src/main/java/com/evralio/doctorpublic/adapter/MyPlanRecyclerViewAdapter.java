/*
 * Binds prescription plan rows to a formatted plan date and a detail text, and opens the
 * prescription detail screen for the row's order on tap.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.LookPrescriptionDetailActivity;
import com.evralio.doctorpublic.bean.MyPrescriptionModel;
import com.evralio.doctorpublic.util.DateUtil;

import java.util.List;

/**
 * 我的处方
 */
public class MyPlanRecyclerViewAdapter extends BaseRecyclerListAdapter<MyPrescriptionModel> {

    public MyPlanRecyclerViewAdapter(Context mContext, int layoutId, List<MyPrescriptionModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, final MyPrescriptionModel myPrescriptionModel, int position) throws Exception {
        // The plan date string is parsed as a long before formatting, so a null or non-numeric
        // date throws and the exception leaves getView.
        holer.setText(R.id.tv_time,DateUtil.getPOMDDate(Long.valueOf(myPrescriptionModel.getPlanDate())));
        // An empty detail or the literal text "null" shows the placeholder 无; anything else is
        // shown as it is.
        if (TextUtils.isEmpty(myPrescriptionModel.getDetail())||"null".equals(myPrescriptionModel.getDetail())){
            holer.setText(R.id.tv_complaint,"无");
        }else {
            holer.setText(R.id.tv_complaint,myPrescriptionModel==null||(TextUtils.isEmpty(myPrescriptionModel.getDetail())||"null".equals(myPrescriptionModel.getDetail()))?"":myPrescriptionModel.getDetail());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, LookPrescriptionDetailActivity.class);
                // The order id is parsed to a Long when the row is tapped, so a non-numeric id
                // throws then rather than at bind time.
                intent.putExtra("orderID",Long.valueOf(myPrescriptionModel.getOrderID()));
                mContext.startActivity(intent);
            }
        });
    }
}

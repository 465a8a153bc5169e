/*
 * Lists sleep check records as rows that show the measurement time; tapping a row opens the sleep
 * check detail screen with that record's URL and the member id given to this adapter.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.SleepChechDetailActivity;
import com.evralio.doctorpublic.bean.SleepCheckRecordBean;

import java.util.List;

public class SleepCheckRecordAdapter extends BaseRecyclerListAdapter<SleepCheckRecordBean> {
    /**
     * Stays null when the three-argument constructor is used, and is then passed on as a null
     * extra.
     */
    private String memberId = null;
    public SleepCheckRecordAdapter(Context mContext, int layoutId, List<SleepCheckRecordBean> mData) {
        super(mContext, layoutId, mData);
    }

    public SleepCheckRecordAdapter(Context mContext, int layoutId, List<SleepCheckRecordBean> mData,String memberId) {
        super(mContext, layoutId, mData);
        this.memberId = memberId;
    }

    @Override
    public void getView(RecyclerViewHoler holer, final SleepCheckRecordBean sleepCheckRecordBean, int position) throws Exception {
        holer.setText(R.id.mTime,"测量时间："+mData.get(position).getAskDate());
        // A new listener on each bind captures this row's bean, so a recycled row opens the record
        // it now shows.
        holer.getView(R.id.itemRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SleepChechDetailActivity.class);
                intent.putExtra("url",sleepCheckRecordBean.getUrl());
                intent.putExtra("memberId",memberId);
                mContext.startActivity(intent);
            }
        });
    }
}

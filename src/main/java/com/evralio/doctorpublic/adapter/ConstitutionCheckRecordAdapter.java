/*
 * Lists constitution check records, showing each record's measurement time. Tapping a row's
 * itemRoot view opens ConstitutionCheckDetailActivity with the record's url in the "url" extra.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.activity.ConstitutionCheckDetailActivity;
import com.evralio.doctorpublic.bean.ConstitutionCheckRecordBean;

import java.util.List;

public class ConstitutionCheckRecordAdapter extends BaseRecyclerListAdapter<ConstitutionCheckRecordBean>{

    public ConstitutionCheckRecordAdapter(Context mContext, int layoutId, List<ConstitutionCheckRecordBean> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holer, final ConstitutionCheckRecordBean constitutionCheckRecordBean, int position) throws Exception {

        holer.setText(R.id.mTime,"测量时间："+ constitutionCheckRecordBean.getAskDate());
        // The listener is replaced on every bind. A reused row therefore always opens the record
        // currently bound to it.
        holer.getView(R.id.itemRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext,ConstitutionCheckDetailActivity.class);
                i.putExtra("url",constitutionCheckRecordBean.getUrl());
                mContext.startActivity(i);
            }
        });
    }
}

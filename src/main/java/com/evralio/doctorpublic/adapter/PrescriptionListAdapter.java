/*
 * Binds each row of a plain list view by putting the plan date string, unformatted, into the mTime
 * text view; no other field or click handling is set.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.PrescriptionListBean;

import java.util.List;

public class PrescriptionListAdapter extends BaseListAdapter<PrescriptionListBean>{
    public PrescriptionListAdapter(Context context, List<PrescriptionListBean> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, PrescriptionListBean bean, int position) throws Exception {
        viewHolder.setText(R.id.mTime,bean.getPlanDate());

    }
}

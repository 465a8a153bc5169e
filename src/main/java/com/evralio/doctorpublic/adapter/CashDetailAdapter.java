/*
 * Fills each cash-detail row from a CashDetailItemModel. It splits the confirmation timestamp into
 * a date view and a time view, turns known caption codes into display labels and shows income and
 * expenditure as given.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.evralio.core.adapter.BaseRecyclerListAdapter;
import com.evralio.core.adapter.RecyclerViewHoler;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.CashDetailItemModel;

import java.util.List;

public class CashDetailAdapter extends BaseRecyclerListAdapter<CashDetailItemModel> {

    public CashDetailAdapter(Context mContext, int layoutId, List<CashDetailItemModel> mData) {
        super(mContext, layoutId, mData);
    }

    @Override
    public void getView(RecyclerViewHoler holder, CashDetailItemModel model, int position) throws Exception {
        String affirmtime = model.getAffirmtime();
        // When affirmtime is empty or the literal string "null", the date and time views are not
        // written at all.
        if (!TextUtils.isEmpty(affirmtime)&&!"null".equals(affirmtime)){
            // The value must hold a space: "<date> <time>" gives value[0] as the date and value[1]
            // as the time, while a value with no space yields a one-element array.
            String[] value = affirmtime.split(" ");
            holder.setText(R.id.tv_cashitem_date,value[0])
                    .setText(R.id.tv_cashitem_time,value[1]);
        }
        String type = "";
        // Caption mapping: "singleVideo" becomes a single video appointment label, an empty
        // caption a private doctor label, and "vipvideo" a private member label. Any other caption
        // is shown unchanged. A null or "null" caption leaves type as "".
        if (model.getCaption() != null&&!"null".equals(model.getCaption())){
            if ("singleVideo".equals(model.getCaption())){
                type = "单次视频预约";
            }else if ("".equals(model.getCaption())){
                type = " 私人医生";
            }else if ("vipvideo".equals(model.getCaption())){
                type = " 私人会员";
            }else {
                type =model.getCaption();
            }
        }
        holder.setText(R.id.tv_cashitem_type,type)
                .setText(R.id.tv_cashitem_income,model.getIncome())
                .setText(R.id.tv_cashitem_pay,model.getExpenditure());
    }
}

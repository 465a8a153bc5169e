/*
 * Binds each CardModel to a list row by writing its card number into tv_account and its bank name
 * into tv_bank_address. The layout and view holder come from the BaseListAdapter this class
 * extends.
 */
package com.evralio.doctorpublic.adapter;

import android.content.Context;

import com.evralio.core.adapter.BaseListAdapter;
import com.evralio.core.adapter.ViewHolder;
import com.evralio.doctorpublic.R;
import com.evralio.doctorpublic.bean.CardModel;

import java.util.List;

public class CardAdapter extends BaseListAdapter<CardModel> {

    public CardAdapter(Context context, List<CardModel> mData, int layoutId) {
        super(context, mData, layoutId);
    }

    @Override
    public void getViews(ViewHolder viewHolder, CardModel bean, int position) throws Exception {
        viewHolder.setText(R.id.tv_account,bean.getCardNumber())
                .setText(R.id.tv_bank_address,bean.getBankName());
    }
}

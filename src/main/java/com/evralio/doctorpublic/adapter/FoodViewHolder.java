/*
 * Holds one list row's root view for a RecyclerView without looking up any of its child views.
 */
package com.evralio.doctorpublic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FoodViewHolder extends RecyclerView.ViewHolder {

    public FoodViewHolder(View itemView) {
        super(itemView);
    }
}

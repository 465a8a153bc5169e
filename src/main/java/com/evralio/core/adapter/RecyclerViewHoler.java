/*
 * ViewHolder for RecyclerView rows that looks up each child view by id once, serves later lookups
 * from a cache, and offers chainable setters for text and visibility.
 */
package com.evralio.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView 通用 ViewHolder，按 id 缓存子 View。
 */
public class RecyclerViewHoler extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();

    public RecyclerViewHoler(View itemView) {
        super(itemView);
    }

    /** 按 id 取 itemView 中的子 View（找过的会缓存） */
    public View getView(int id) {
        View view = mViews.get(id);
        // A cached null is read back as a miss, so an id absent from the layout is searched again
        // on each call and stays null, which makes the setters throw.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /** 给 id 对应的 TextView 设置文字，可链式调用 */
    public RecyclerViewHoler setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    /**
     * Makes the view visible. Its counterpart setGone removes the view from layout rather than
     * only hiding it.
     */
    public RecyclerViewHoler setVisible(int id) {
        getView(id).setVisibility(View.VISIBLE);
        return this;
    }

    public RecyclerViewHoler setGone(int id) {
        getView(id).setVisibility(View.GONE);
        return this;
    }
}

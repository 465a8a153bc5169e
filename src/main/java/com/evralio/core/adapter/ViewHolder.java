/*
 * Row holder for ListView adapters. The constructor inflates the layout and tags the root with the
 * holder, so BaseListAdapter can recover it from a recycled row, and child views are cached by id
 * after their first lookup.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ListView 通用 ViewHolder：创建时加载布局，并作为 tag 挂在根 View 上以便复用。
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // This tag lets a recycled convertView lead back to this holder and its cache instead of
        // searching the views again.
        mConvertView.setTag(this);
    }

    /** 行的根 View */
    public View getConvertView() {
        return mConvertView;
    }

    /** 按 id 取子 View（找过的会缓存） */
    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    /** 给 id 对应的 TextView 设置文字，可链式调用 */
    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }
}

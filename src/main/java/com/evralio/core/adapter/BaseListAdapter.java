/*
 * Base ListView adapter for one row layout. getView inflates a ViewHolder for a new row or
 * recovers it from a recycled row's tag, then hands the holder, the item and its position to the
 * subclass's getViews. Binding errors are logged rather than thrown, so a failing row is still
 * returned with whatever binding was done.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evralio.core.logger.MLog;

import java.util.List;

/**
 * 单一布局的 ListView 适配器，复用 ViewHolder，子类只需实现 getViews 绑定数据。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    protected int layoutId;

    public BaseListAdapter(Context mContext, List<T> mData, int layoutId) {
        this.mContext = mContext;
        this.mData = mData;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the data shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder(mContext, parent, layoutId);
        } else {
            // Relies on ViewHolder tagging every view it inflates with itself; a convertView from
            // any other source would fail this cast.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            getViews(viewHolder, getItem(position), position);
        } catch (Exception e) {
            MLog.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        return viewHolder.getConvertView();
    }

    /** 绑定一行数据 */
    public abstract void getViews(ViewHolder viewHolder, T bean, int position) throws Exception;
}

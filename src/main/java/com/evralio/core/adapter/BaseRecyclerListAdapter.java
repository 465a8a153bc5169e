/*
 * Base RecyclerView adapter for one row layout. onCreateViewHolder inflates the layout into a
 * RecyclerViewHoler, and onBindViewHolder hands that holder, the item and its position to the
 * subclass's getView. Exceptions from binding are logged instead of propagated.
 */
package com.evralio.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.core.logger.MLog;

import java.util.List;

/**
 * 单一布局的 RecyclerView 列表适配器，子类只需实现 getView 绑定数据。
 */
public abstract class BaseRecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerViewHoler> {

    protected Context mContext;
    protected List<T> mData;
    protected int layoutId;
    /** 当前正在绑定的行的根 View，调用 getView 之前设置 */
    protected View itemView;

    public BaseRecyclerListAdapter(Context mContext, int layoutId, List<T> mData) {
        this.mContext = mContext;
        this.layoutId = layoutId;
        this.mData = mData;
    }

    @Override
    public RecyclerViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the row, which RecyclerView attaches itself.
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new RecyclerViewHoler(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHoler holder, int position) {
        // Set before binding so subclasses can use the itemView field. Every bind overwrites it,
        // so it refers to the current row only during getView.
        itemView = holder.itemView;
        try {
            getView(holder, mData.get(position), position);
        } catch (Exception e) {
            MLog.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /** 绑定一行数据 */
    public abstract void getView(RecyclerViewHoler holder, T item, int position) throws Exception;
}

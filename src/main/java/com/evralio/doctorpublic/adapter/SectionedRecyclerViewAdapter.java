/*
 * Flattens a list of sections into adapter positions: each section becomes a header row, its item
 * rows, and an optional footer row. Three parallel arrays map each position to its section, its
 * index within the section and its row type. getItemCount rebuilds them from the subclass's
 * counts, and getItemViewType and onBindViewHolder read them afterwards, so they rely on
 * getItemCount having run since the data last changed. Creation and binding dispatch by type to
 * the subclass hooks, casting holders to the header, item or footer type.
 */
package com.evralio.doctorpublic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 分组列表的基类：每组展开成 一个组头 + 组内各项 + 可选的组尾。
 * 子类只需给出组数、每组项数、是否有组尾，以及三种 ViewHolder 的创建与绑定。
 * 位置表在每次 getItemCount 时按当前数据重建，所以子类原地修改数据后
 * 调用 notifyDataSetChanged 即可。
 *
 * @param <H>  组头的 ViewHolder
 * @param <VH> 组内项的 ViewHolder
 * @param <F>  组尾的 ViewHolder
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder,
        VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every item row reports TYPE_ITEM, so onCreateItemViewHolder always receives that value and
     * cannot tell item layouts apart by type.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /** 每个位置所属的组 */
    private int[] sectionForPosition = new int[0];
    /** 每个位置在组内的下标（组头、组尾为 -1） */
    private int[] positionWithinSection = new int[0];
    /** 每个位置的类型 */
    private int[] typeForPosition = new int[0];

    /**
     * 按当前数据重建位置表，返回总行数
     */
    private int setupIndices() {
        int sections = getSectionCount();
        int count = 0;
        for (int s = 0; s < sections; s++) {
            // Example: two sections with 2 and 0 items and a footer only on the first give
            // (1+2+1)+(1+0+0) = 5 rows. Positions 0 to 4 become header s0, item s0#0, item s0#1,
            // footer s0, header s1.
            count += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        typeForPosition = new int[count];
        int index = 0;
        for (int s = 0; s < sections; s++) {
            setRow(index++, s, -1, TYPE_SECTION_HEADER);
            // getItemCountForSection and hasFooterInSection are called again in this second pass
            // and must return the same values as in the first, or the index runs past the arrays
            // or leaves rows unfilled.
            int items = getItemCountForSection(s);
            for (int i = 0; i < items; i++) {
                setRow(index++, s, i, TYPE_ITEM);
            }
            if (hasFooterInSection(s)) {
                setRow(index++, s, -1, TYPE_SECTION_FOOTER);
            }
        }
        return count;
    }

    private void setRow(int index, int section, int position, int type) {
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
        typeForPosition[index] = type;
    }

    @Override
    public int getItemCount() {
        return setupIndices();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the table built by the last getItemCount call; a position outside it throws
        // ArrayIndexOutOfBoundsException.
        return typeForPosition[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        // Any type other than header or footer goes to item creation.
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionForPosition[position];
        int type = typeForPosition[position];
        if (type == TYPE_SECTION_HEADER) {
            // The casts hold only if each onCreate hook returns its own holder type; the same view
            // type routes both creation and binding, so a mismatch shows up here as
            // ClassCastException.
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (type == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            // Passes the index within the section; in the example above, position 2 binds section
            // 0, index 1.
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }

    /** 组数 */
    protected abstract int getSectionCount();

    /** 第 section 组的项数 */
    protected abstract int getItemCountForSection(int section);

    /** 第 section 组是否有组尾 */
    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    /**
     * @param position 组内下标
     */
    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}

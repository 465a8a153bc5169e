/*
 * Draws a line after each visible RecyclerView child and reserves the same amount of space through
 * item offsets. The constructor reads the theme divider once and fixes its thickness. onDraw
 * chooses line direction by the stored orientation, and getItemOffsets adds a gap of the same
 * thickness on the matching side of every item.
 */
package com.evralio.kangs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 的分割线，使用主题的 android:listDivider。
 * orientation 为 LinearLayoutManager.VERTICAL（1）时在每项下方画横线，其他值（HORIZONTAL，0）时在每项右侧画竖线。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds a single attribute, so the divider is read at index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    /** 分割线粗细（像素） */
    private final int mSize;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        Drawable divider = a.getDrawable(0);
        // The TypedArray is recycled right after reading, since these arrays are pooled and must
        // be returned.
        a.recycle();
        // Thickness is the intrinsic height for VERTICAL and the intrinsic width otherwise. A
        // value of -1 marks a missing divider.
        int size = divider == null ? -1
                : (orientation == LinearLayoutManager.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
        // A ColorDrawable reports an intrinsic size of -1, so size <= 0 covers both a missing
        // divider and a theme divider with no size. A sized-less theme drawable is kept but drawn
        // 1 pixel thick.
        if (divider == null || size <= 0) {
            // 主题没有给出有尺寸的分割线时，用 1 像素的浅灰线
            divider = divider == null ? new ColorDrawable(0xFFE5E5E5) : divider;
            size = 1;
        }
        mDivider = divider;
        mSize = size;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 每项下方一条横线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Lines span the parent's width inside its padding, not just the child's width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts after the child's bottom margin and follows translationY, so it
            // moves with animating items. For bottom 200, margin 8 and no translation, it covers y
            // 208 to 208 + mSize.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mSize);
            mDivider.draw(c);
        }
    }

    /**
     * 每项右侧一条竖线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawVertical along x: for right 300, margin 4 and no translation, the line
            // covers x 304 to 304 + mSize.
            int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            mDivider.setBounds(left, top, left + mSize, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Reserves mSize pixels after every item, including the last, matching the thickness
            // drawn in onDraw.
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }
}

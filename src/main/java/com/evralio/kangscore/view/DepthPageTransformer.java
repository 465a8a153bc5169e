/*
 * Page transformer for ViewPager: a page moving out to the left slides normally, while the
 * incoming page on the right stays in place, growing and fading in. position is the page's offset
 * from the current page in page widths.
 */
package com.evralio.kangscore.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 翻页的纵深效果：左滑出去的页面照常平移，右边进来的页面停在原地、由小变大并淡入。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    /** 进入页面的最小缩放比例 */
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) {
            // 已完全移出左边
            page.setAlpha(0f);
        } else if (position <= 0) {
            // 当前页向左移出：默认的平移
            page.setAlpha(1f);
            // Resets the values a page may still carry from when it was on the right.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (position <= 1) {
            // 右边的页面：抵消平移，按距离淡入并放大
            page.setAlpha(1 - position);
            // Shifting by minus position times the width cancels the pager's own slide, so the
            // page stays put.
            page.setTranslationX(pageWidth * -position);
            // Scale runs from 0.75 at position 1 to 1 at position 0; at 0.5 it is 0.75 + 0.25 ×
            // 0.5 = 0.875, with alpha 0.5.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            // 已完全移出右边
            page.setAlpha(0f);
        }
    }
}

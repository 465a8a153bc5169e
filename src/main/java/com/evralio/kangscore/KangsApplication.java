/*
 * Application subclass that returns the running instance and the current screen size in pixels,
 * read from the resources' display metrics.
 */
package com.evralio.kangscore;

import android.util.DisplayMetrics;

import com.evralio.core.BaseApplication;

/**
 * 应用基类：提供应用实例和屏幕尺寸。
 */
public class KangsApplication extends BaseApplication {

    /**
     * 返回当前应用实例（BaseApplication 在 onCreate 里记下的那个），onCreate 之前为 null。
     */
    public static KangsApplication getInstance() {
        // The cast throws ClassCastException if the stored base instance is not a
        // KangsApplication.
        return (KangsApplication) BaseApplication.getInstance();
    }

    /**
     * 屏幕宽度（像素）
     */
    public int getDiaplayWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public int getDiaplayHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}

/*
 * Keeps one process-wide list of open Activity objects behind a lazily created singleton, and
 * every method is synchronized on that single instance. Callers add and remove entries themselves.
 * popAllActivityExceptOne finishes and drops each entry whose exact class differs from the one
 * given. isExist looks for an entry of an exact class that is not finishing.
 */
package com.evralio.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前打开的 Activity（基类在 onCreate 压入，在 onDestroy 移除）。
 */
public class ScreenManager {

    private static ScreenManager instance = null;

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /** 记录一个新打开的 Activity */
    public synchronized void pushActivity(Activity activity) {
        mActivities.add(activity);
    }

    /** 移除记录（不调用 finish） */
    public synchronized void popActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /** 关闭除 cls 类之外的全部 Activity */
    public synchronized void popAllActivityExceptOne(Class<?> cls) {
        // Loops over a copy because removing from mActivities while iterating it directly would
        // throw ConcurrentModificationException.
        List<Activity> copy = new ArrayList<Activity>(mActivities);
        for (Activity activity : copy) {
            // Compares exact classes with equals, so an Activity that is a subclass of cls is
            // still finished.
            if (!activity.getClass().equals(cls)) {
                mActivities.remove(activity);
                activity.finish();
            }
        }
    }

    /** 是否有 cls 类的 Activity 仍在记录中且没有正在关闭 */
    public synchronized boolean isExist(Class<?> cls) {
        for (Activity activity : mActivities) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Records the running Application in a static field when onCreate runs, so code without a Context
 * can reach it, and reports whether the app is debuggable.
 */
package com.evralio.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * 应用的基类，保存当前 Application 实例。
 */
public class BaseApplication extends Application {

    private static BaseApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** 当前 Application 实例，onCreate 之后才有值 */
    public static BaseApplication getInstance() {
        return instance;
    }

    /** 是否为开发模式：应用可调试（debuggable）时为 true */
    public boolean getDevMode() {
        // Masks the manifest flags with the debuggable bit, and any nonzero result means it is
        // set.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

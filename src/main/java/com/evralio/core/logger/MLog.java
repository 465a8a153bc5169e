package com.evralio.core.logger;

import android.util.Log;

/**
 * 日志输出工具。
 */
public class MLog {

    private MLog() {
    }

    /** 输出 error 级别日志；msg 为 null 时输出 "null" */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

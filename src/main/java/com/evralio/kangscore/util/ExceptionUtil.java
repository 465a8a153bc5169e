/*
 * Turns an exception's printed stack trace, including its causes, into a String for logging.
 */
package com.evralio.kangscore.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常工具类
 */
public class ExceptionUtil {

    /**
     * 把异常的完整堆栈（含 cause）转成字符串，null 时返回 "null"。
     */
    public static String getStackTraceInfo(Exception e) {
        if (e == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Flushes before reading so all printed text has reached the StringWriter.
        pw.flush();
        return sw.toString();
    }
}

/*
 * Appends timestamped lines to one log file per day in the PublicConstants.CACHE_LOG_CACHE
 * directory, and falls back to logcat when the directory or file can't be used.
 */
package com.evralio.kangscore.logger;

import android.util.Log;

import com.evralio.doctorpublic.PublicConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地日志：按天写入 PublicConstants.CACHE_LOG_CACHE 目录下的 yyyy-MM-dd.log 文件。
 */
public class LogInfo {
    private static final String TAG = "LogInfo";

    /**
     * 把一条日志（前面加上时间）追加到当天的日志文件。目录建不出来或写入失败时只打印到 logcat，不抛出。
     */
    public static synchronized void saveToDayLogToFile(String info) {
        // One Date supplies both the file's day and the line's time, so a line written near
        // midnight goes to the file that matches its timestamp.
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        File dir = new File(PublicConstants.CACHE_LOG_CACHE);
        Writer writer = null;
        try {
            // A directory that is missing and that mkdirs cannot create ends the call with a
            // logcat warning that includes the lost line.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.w(TAG, "无法创建日志目录：" + dir.getAbsolutePath() + "\n" + info);
                return;
            }
            // The true flag opens the file in append mode, so earlier lines of the day are kept;
            // the method is synchronized, so concurrent callers don't interleave their writes.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, day + ".log"), true), "UTF-8");
            writer.write(time + "  " + info + "\n");
        } catch (IOException e) {
            Log.w(TAG, "日志写入失败：" + e.getMessage() + "\n" + info);
        } finally {
            // Closing the writer flushes the line and closes the file stream beneath it.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w(TAG, "日志文件关闭失败：" + e.getMessage());
                }
            }
        }
    }
}

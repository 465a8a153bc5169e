package com.evralio.kangs;

/**
 * 缓存文件的根目录。
 */
public class KangsCachePathConstants {
    /**
     * 系统临时目录下的 kangs 目录（Android 上 java.io.tmpdir 是应用的缓存目录），不需要 Context。
     */
    public static final String KANGS_CACHE_ROOT_PATH = System.getProperty("java.io.tmpdir") + "/kangs";
}

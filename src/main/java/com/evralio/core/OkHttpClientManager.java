/*
 * Holds one lazily built OkHttpClient per process so that every request shares its connection pool
 * and dispatcher. Callers reach it through getInstance and then getHttpClient, which builds the
 * client on first use with fixed connect, read and write timeouts in seconds.
 */
package com.evralio.core;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 管理全局唯一的 OkHttpClient，所有 OKHttp 请求共用它（共用连接池与线程池）。
 */
public class OkHttpClientManager {

    private static final long CONNECT_TIMEOUT_SECONDS = 15;
    private static final long READ_TIMEOUT_SECONDS = 30;
    private static final long WRITE_TIMEOUT_SECONDS = 60;

    private static OkHttpClientManager instance = null;

    private OkHttpClient mHttpClient = null;

    private OkHttpClientManager() {
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /** 创建共用的 OkHttpClient，已创建时直接返回它 */
    public synchronized OkHttpClient initHttpClient() {
        // Both the manager lookup and this check are synchronized, so concurrent first calls still
        // build only one client.
        if (mHttpClient == null) {
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return mHttpClient;
    }

    /** 共用的 OkHttpClient，尚未初始化时先初始化 */
    public OkHttpClient getHttpClient() {
        // Goes through the synchronized initializer on every call, so even an already built client
        // is returned under the lock.
        return initHttpClient();
    }
}

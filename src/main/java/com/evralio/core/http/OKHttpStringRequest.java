/*
 * Builds asynchronous OkHttp form POST and query-string GET requests, both sent through the client
 * shared by OkHttpClientManager. Parameter maps become form fields or query parameters, with null
 * values sent as empty strings, and header maps are added as given. The caller's Callback receives
 * the outcome on an OkHttp worker thread.
 */
package com.evralio.core.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.OkHttpClientManager;

import java.nio.charset.Charset;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 字符串请求：表单 POST（UTF-8）与带查询参数的 GET，异步执行，结果交给 okhttp3.Callback。
 */
public class OKHttpStringRequest {

    private static OKHttpStringRequest instance = null;

    private OKHttpStringRequest() {
    }

    /** 全局唯一实例；请求用的是 OkHttpClientManager 的共用客户端 */
    public static synchronized OKHttpStringRequest getinstance(Context context) {
        if (instance == null) {
            instance = new OKHttpStringRequest();
        }
        return instance;
    }

    /**
     * 表单 POST。
     *
     * @param tag      设置到 Request 上的标记
     * @param params   表单参数，可为 null；值为 null 时发送空字符串
     * @param heads    请求头，可为 null
     */
    public void requestPost(String tag, String url, ArrayMap<String, Object> params,
                            ArrayMap<String, String> heads, Callback callback) {
        // With a charset given, FormBody percent-encodes names and values as UTF-8, so non-ASCII
        // text such as Chinese arrives intact.
        FormBody.Builder formBuilder = new FormBody.Builder(Charset.forName("UTF-8"));
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .tag(tag);
        addHeads(builder, heads);
        // enqueue returns at once, and the Callback later gets onResponse or onFailure off the
        // main thread, so UI work there must be posted back.
        OkHttpClientManager.getInstance().getHttpClient().newCall(builder.build()).enqueue(callback);
    }

    /**
     * GET，params 拼接为查询参数（UTF-8 编码）。
     */
    public void requestGet(String tag, String url, ArrayMap<String, Object> params,
                           ArrayMap<String, String> heads, Callback callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, so a bad address fails
        // here on the calling thread rather than through the Callback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Appends encoded parameters and keeps any query already in the url; for example,
                // a url ending in ?a=1 with params {b: "x y"} yields ?a=1&b=x%20y.
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .tag(tag);
        addHeads(builder, heads);
        OkHttpClientManager.getInstance().getHttpClient().newCall(builder.build()).enqueue(callback);
    }

    private static void addHeads(Request.Builder builder, ArrayMap<String, String> heads) {
        if (heads != null) {
            for (Map.Entry<String, String> entry : heads.entrySet()) {
                // addHeader appends to any existing values of the same name instead of replacing
                // them.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private static String valueOf(Object value) {
        // For example, an Integer 5 becomes "5" and null becomes "", so the field is still sent,
        // just with no value.
        return value == null ? "" : value.toString();
    }
}

/*
 * Uploads files as an asynchronous multipart/form-data POST through the shared OkHttp client.
 * Plain parameters become text parts, each entry of files becomes a file part named by its key and
 * carrying the file's own name, and each file's content type is guessed from its name. Headers are
 * added as given, and the caller's Callback receives the outcome.
 */
package com.evralio.core.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.OkHttpClientManager;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 文件上传：multipart/form-data POST，参数作为表单字段，每个文件一个 part（part 名为 map 的 key）。
 */
public class OKUploadImageRequest {

    private static OKUploadImageRequest instance = null;

    private OKUploadImageRequest() {
    }

    /** 全局唯一实例；请求用的是 OkHttpClientManager 的共用客户端 */
    public static synchronized OKUploadImageRequest getinstance(Context context) {
        if (instance == null) {
            instance = new OKUploadImageRequest();
        }
        return instance;
    }

    /**
     * 异步上传。
     *
     * @param params 表单字段，可为 null；值为 null 时发送空字符串
     * @param heads  请求头，可为 null
     * @param files  key 为 part 名，value 为要上传的文件
     */
    public void request(String tag, String url, ArrayMap<String, Object> params, ArrayMap<String, String> heads,
                        ArrayMap<String, File> files, Callback callback) {
        // FORM gives the body the multipart/form-data type that browser file uploads use.
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Text parts come before file parts in the body, each group in map iteration
                // order.
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // The file is read from disk when the request body is written, not here. A null
                // File in the map fails at getName with a NullPointerException.
                bodyBuilder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(getMimeType(file)), file));
            }
        }
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .tag(tag);
        if (heads != null) {
            for (Map.Entry<String, String> entry : heads.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        // Sent asynchronously like the string requests, so the Callback runs off the main thread.
        OkHttpClientManager.getInstance().getHttpClient().newCall(builder.build()).enqueue(callback);
    }

    /** 按文件名猜测类型，猜不出时为 application/octet-stream */
    private static String getMimeType(File file) {
        // Uses the JDK's file-name table, so photo.jpg gives image/jpeg, while a name with no
        // known extension gives null and falls back to the generic binary type.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }
}

/*
 * Sends a log entry to the server and ignores the reply: commitLog posts the caller's params
 * through requestPostNoAddParamsNoHead to the endpoint found by key and passed through getUrl.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

public class LoggerProvider extends BaseDoctorHttpProvider {

    public LoggerProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 提交日志，不回调结果
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void commitLog(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // onParse is empty, so the listener never gets a success callback for this tag.
        httpClient.requestPostNoAddParamsNoHead(httpTag, getUrl(HttpMethodPublicConstants.getRequestUrlFromMap("LOG_URL_72")),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                    }
                });
    }
}

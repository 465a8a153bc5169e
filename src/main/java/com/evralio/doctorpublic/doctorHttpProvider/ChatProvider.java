/*
 * Fetches member information for chat and passes the server's response string to the listener
 * unchanged, keyed by the caller's httpTag.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

public class ChatProvider extends BaseDoctorHttpProvider{
    public ChatProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }
    /**
     * members is sent as one string under the key members, and the response text is reported under
     * httpTag without any parsing.
     */
    public void getMemberInfos(final String httpTag,String members) throws Exception {
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("members",members);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_INFOS_55"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
}

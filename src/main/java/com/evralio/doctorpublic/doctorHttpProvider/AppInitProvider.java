/*
 * Requests the user's IM details and passes them to the listener as decrypted text under the
 * caller's httpTag.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.util.Base64;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;
import com.evralio.doctorpublic.util.AesUtil;

public class AppInitProvider extends BaseDoctorHttpProvider {
    public AppInitProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }



    /**
     * Posts with no params. The response body is Base64 text that is decoded, handed to
     * AesUtil.aesDecrypt with the secret key, and read as UTF-8 to form the success result.
     */
    public void getIMInfomation(final String httpTag)throws Exception{
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("RONGLIAN_IMINFORMATION_1"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                // URL_SAFE decoding expects - and _ where standard Base64 uses + and /.
                byte[] resultByte = Base64.decode(result, Base64.URL_SAFE |
                        Base64.NO_WRAP);
                String userInfoIM = new String(AesUtil.aesDecrypt(resultByte, HttpMethodPublicConstants.getSecretKey()), "UTF-8");
                actionHandle.handleActionSuccess(httpTag, userInfoIM);
            }
        });
    }
}

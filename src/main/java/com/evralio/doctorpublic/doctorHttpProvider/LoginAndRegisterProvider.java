/*
 * Each public method is a thin pass-through. It looks up its endpoint by key, posts the caller's
 * params through the inherited httpClient.requestPostNoAddParamsNoHead, and forwards the raw
 * response string to actionHandle under the caller's httpTag. No method adds or checks parameters
 * or decodes the reply, so the caller owns both the request fields and the parsing. The looked-up
 * URL is used directly, without the getUrl step the logger and upload providers apply.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

/**
 * 登录，注册，忘记密码等等
 */
public class LoginAndRegisterProvider extends BaseDoctorHttpProvider {


    /**
     * Adds nothing to the base constructor; the httpClient and actionHandle used below come from
     * BaseDoctorHttpProvider.
     */
    public LoginAndRegisterProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 用户登录
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void login(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // params go to the client exactly as the caller built them, and this method neither reads
        // nor changes the map.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("USER_LOGIN_3"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // The reply is delivered as an unparsed string, so the listener must
                        // decode it itself.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取注册验证码
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getRegisterVerificationCode(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // The two verification-code calls differ only in the endpoint key they look up, so calling
        // the wrong method sends the same params to the other endpoint.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_CODE_FOR_ZHUCE_6"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取忘记密码的验证码
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void getForgetPasswordVerificationCode(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_VERIFICATION_CODE_5"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 完成医生注册
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void finishDoctorDetail(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FINISH_DOCOTOR_DETAIL_18"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }


    /**
     * 忘记密码
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void doctorForgetPassword(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FORGET_DOCTOR_PASSWORD_27"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 医生注册
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void registerDoctor(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // This follows the same pass-through pattern as the other calls, so the listener can tell
        // this reply apart from the others only by httpTag.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("DOCTOR_REGISTER_7"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

}

/*
 * Wraps a group of doctor server calls that all follow one pattern: each public method looks up
 * its endpoint by key through HttpMethodPublicConstants.getRequestUrlFromMap, posts it with the
 * inherited httpClient.requestPostAddParamsNoHead, and receives the response body in a DataParse
 * callback. That callback hands the result to the inherited actionHandle under the caller's
 * httpTag, so the listener can tell which request a reply belongs to. Most methods pass the raw
 * string on. The patient list and prescription calls decode JSON with Gson first, and the liveness
 * call drops the reply. Unlike the upload and logger providers, the looked-up URL is used
 * directly, without getUrl.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.MyPatientModel;
import com.evralio.doctorpublic.bean.NewPrescriptionBean;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

import java.lang.reflect.Type;
import java.util.List;

public class HomeProvider extends BaseDoctorHttpProvider {

    /**
     * Only passes the context and listener up; httpClient and actionHandle, used by every method
     * below, are inherited rather than declared here.
     */
    public HomeProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }

    /**
     * 记录用户活跃度，不回调结果
     *
     * @param httpTag
     * @throws Exception
     */
    public void recordUserLiveness(final String httpTag) throws Exception {

        // No parameters are supplied (null), and the empty onParse below means the listener never
        // gets a success callback for this tag, so callers must not wait on one.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("USER_RECORD_LIVENESS_33"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                    }
                });
    }

    /**
     * 获取医生当前可以接诊的状态
     *
     * @param httpTag
     * @throws Exception
     */
    public void getDoctorCurrentStatus(final String httpTag) throws Exception {

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_CURRENT_STATE_49"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // The raw response string is forwarded untouched, so decoding the status
                        // is left to the listener.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取Android最新的版本
     *
     * @param httpTag
     * @throws Exception
     */
    public void getAppNewVersion(final String httpTag) throws Exception {

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NEW_VERSION_34"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 医生退出登陆
     *
     * @param httpTag
     * @throws Exception
     */
    public void doctorOutLogin(final String httpTag) throws Exception {

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("DOCTOR_OUT_LOGIN_4"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 上传用户手机及版本信息
     *
     * @param httpTag
     * @param params
     * @throws Exception
     */
    public void requestUserPhoneMessage(final String httpTag, ArrayMap<String, Object> params) throws Exception {

        // The caller's params map is passed through as given; this method neither adds keys nor
        // inspects it.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_PHONE_VERSION_2"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获取医生的工作时间
     *
     * @param httpTag
     * @throws Exception
     */
    public void getDoctorOutDoorsTime(final String httpTag) throws Exception {

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_OUTDOORS_TIME_32"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }


    /**
     * 医生退出视频挂号
     *
     * @param httpTag
     * @param orderId
     * @throws Exception
     */
    public void endVideoOutPatient(final String httpTag, String orderId) throws Exception {
        // A fresh map is built per call, holding the single key orderID with the caller's value;
        // the key is sent exactly as spelled here, so renaming it changes the request.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("orderID", orderId);

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("END_VDIO_53"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 医生“我的患者”列表
     *
     * @param httpTag
     * @throws Exception
     */
    public void getDoctorPatientList(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        // Params come from the caller unchanged, and unlike most calls here the reply is decoded
        // in this class rather than by the listener.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NEW_ALREADY_SUBSCRIBE_MEMBER_13"),
                params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the element type MyPatientModel
                        // available at runtime despite erasure, so Gson builds MyPatientModel
                        // objects instead of generic maps.
                        Type type = new TypeToken<List<MyPatientModel>>() {}.getType();
                        // Gson expects the body to be a JSON array. A malformed body throws out of
                        // onParse and no success callback is made, while an empty body yields
                        // null, which is then passed on as the result.
                        List<MyPatientModel> resultList = gson.fromJson(result, type);
                        actionHandle.handleActionSuccess(httpTag, resultList);
                    }
                });
    }

    /**
     * 获取新版处方
     *
     * @param httpTag
     * @param memberId
     * @throws Exception
     */
    public void getNewPrescription(final String httpTag, String memberId) throws Exception {
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        // The member id is sent under the key memberID; a null id is still stored in the map as a
        // null value.
        params.put("memberID", memberId);

        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_NEW_PRESCRIPTION_61"), params,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The body is mapped onto a single NewPrescriptionBean object, so the
                        // listener receives the bean rather than the string.
                        NewPrescriptionBean resultBean = gson.fromJson(result, NewPrescriptionBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }
}

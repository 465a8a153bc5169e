/*
 * Wraps the doctor-account server calls: profile and password changes, balance, income detail,
 * bank-card binding, the recommend code and face-to-face diagnosis info. Each method posts to an
 * endpoint looked up by key through the inherited httpClient and reports to actionHandle with the
 * caller's httpTag. Only getIncomeDetail delivers a parsed bean; every other method passes the raw
 * response string, except that getBindBank passes null for an empty-looking body. Methods with no
 * map argument send null as the parameters.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.CardBaseModel;
import com.evralio.doctorpublic.bean.CashDetailItemBaseModel;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

/**
 * @packageName: com.evralio.doctorpublic.doctorHttpProvider
 * @description: 操作用户信息的接口
 */

public class UserProvider extends BaseDoctorHttpProvider {

    /**
     * Passes the context and listener to the base class; the callbacks below use that listener as
     * actionHandle.
     */
    public UserProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }


    /**
     * 更改医生的详细信息的接口
     *
     * @param
     * @throws Exception
     */
    public void modifyDoctorDetail(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Goes through requestPostNoAddParamsNoHead, as modifyDoctorPassword does, rather than the
        // requestPostAddParamsNoHead variant that every query method in this class uses.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("CHANGE_DOCTOR_DETAIL_17"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 根据用户名获取余额，总余额，提现张数的接口
     *
     * @param
     * @throws Exception
     */
    public void getMyAccount(final String httpTag) throws Exception {
        // The method takes no parameters and sends a null map; the raw response goes to the
        // listener to read.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_ACCOUNT_59"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 获得对应页面收入明细的接口
     *
     * @param
     * @throws Exception
     */
    public void getIncomeDetail(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_INCOME_DETAIL_65"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The only method in this class that parses its response, delivering a
                        // CashDetailItemBaseModel.
                        CashDetailItemBaseModel resultBean = gson.fromJson(result, CashDetailItemBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }


    /**
     * 判断是否有银行和绑定银行卡
     *
     * @param
     * @throws Exception
     */
    public void getBindBank(final String httpTag) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_BIND_BANK_58"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {

                        // Three bodies count as "no card": a null or zero-length string, the
                        // literal text "null", and an empty JSON array "[]". For example, a body
                        // of "[]" sends null to the listener. A body such as " []" with a leading
                        // space is not matched and takes the else branch.
                        if (TextUtils
                                .isEmpty(result)
                                || "null".equals(result.toString())
                                || "[]".equals(result.toString())) {
                            // The listener receives null for the empty cases, so it must
                            // null-check before treating the result as a String.
                            actionHandle.handleActionSuccess(httpTag, null);
                        } else {
                            Gson gson = new Gson();
                            CardBaseModel model = gson
                                    .fromJson(result,
                                            CardBaseModel.class);
                            // A non-empty body reaches the listener as the original string, not as
                            // a CardBaseModel.
                            actionHandle.handleActionSuccess(httpTag, result);
                        }

                    }
                });
    }


    /**
     * 获取推荐码的接口
     *
     * @param
     * @throws Exception
     */
    public void getRecommendcode(final String httpTag) throws Exception {
        // Sends a null map and passes the raw response string straight to the listener.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_RECOMMENDCODE_68"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

    /**
     * 更改医生的密码
     *
     * @param
     * @throws Exception
     */
    public void modifyDoctorPassword(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Uses the same client variant as modifyDoctorDetail; whatever the server returns is
        // passed on unparsed.
        httpClient.requestPostNoAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("CHANGE_DOCTOR_PASSWORD_26"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                       actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }


    /**
     *  根据医生的userid查面对面问诊信息
     * @throws Exception
     */
    public void getFaceToFaceMessage(final String httpTag)throws Exception{
        // Sends a null map and passes the face-to-face diagnosis response to the listener as a raw
        // string.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_FACE_TO_FACE_DIAGNOSE_25"), null,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }



    }

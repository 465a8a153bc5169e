/*
 * Wraps the doctor-side requests. Each method takes the caller's httpTag, looks up its URL in
 * HttpMethodPublicConstants by key, and posts through the inherited httpClient with its params or
 * with null. Its DataParse callback turns the response string into a result and reports it to
 * actionHandle under the same httpTag, which is how callers match replies to requests. Results are
 * the raw string, a Gson-parsed model, a Gson-parsed list or a Boolean; getMyDetail decrypts the
 * response before parsing it. sendNewGroupMessage alone builds its query itself through
 * addParamsToUrl and uses a different client method.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.core.logger.MLog;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.ExampleModel;
import com.evralio.doctorpublic.bean.MenZhenBean;
import com.evralio.doctorpublic.bean.MessageBaseItem;
import com.evralio.doctorpublic.bean.MyDetailModel;
import com.evralio.doctorpublic.bean.MyMemberBaseModel;
import com.evralio.doctorpublic.bean.MyPatientBaseModel;
import com.evralio.doctorpublic.bean.OfflineClinicBean;
import com.evralio.doctorpublic.bean.ProjectBaseItem;
import com.evralio.doctorpublic.bean.SeePatientTimeDetailModel;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;
import com.evralio.doctorpublic.util.AesUtil;

import java.lang.reflect.Type;
import java.util.List;

public class DoctorProvider extends BaseDoctorHttpProvider {
    public DoctorProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }
    /**
     * The response is URL-safe Base64 of encrypted data. It is decrypted with the secret key, and
     * the UTF-8 text is JSON for MyDetailModel.
     */
    public void getMyDetail(final String httpTag) throws Exception{
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_DETAIL_23"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                byte[] resultByte = Base64.decode(result, Base64.URL_SAFE |
                        Base64.NO_WRAP);
                String userInfo = new String(AesUtil.aesDecrypt(resultByte, HttpMethodPublicConstants.getSecretKey()), "UTF-8");
                // The decrypted details are passed to MLog.e, with httpTag as the first argument.
                MLog.e(httpTag, "用户详情：" + userInfo);
                Gson gson = new Gson();
                // Gson returns null for an empty string, and that null is then reported as the
                // result.
                MyDetailModel myDetail = gson.fromJson(userInfo, MyDetailModel.class);
                actionHandle.handleActionSuccess(httpTag, myDetail);
            }
        });
    }
    /**
     * Parses the whole response as one MyPatientBaseModel.
     */
    public void queryMyVisit(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("QUERY_MY_VISIT_62"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                MyPatientBaseModel resulBean = gson.fromJson(result, MyPatientBaseModel.class);

                actionHandle.handleActionSuccess(httpTag, resulBean);
            }
        });
    }
    /**
     * Sends the plan fields in params and reports the response text unparsed.
     */
    public void uploadingDiagnosePlan(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("UPLOADING_DIAGNOSE_PLAN_12"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    public void queryIsPrivateDoctor(final String httpTag) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("MY_IS_PRIVATE_DOCTOR_21"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                // Boolean(String) is true only for true in any letter case. So TRUE gives true,
                // while 1, yes or an empty string give false.
                actionHandle.handleActionSuccess(httpTag, new Boolean(result));
            }
        });
    }
    /**
     * Expects a JSON array, which is parsed into a list of MenZhenBean.
     */
    public void getMyVisitPlanDate(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_VISIT_PLANDATE_66"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List element type that erasure would
                // drop, so Gson builds MenZhenBean items instead of generic maps.
                Type type = new TypeToken<List<MenZhenBean>>() {
                }.getType();
                List<MenZhenBean> resultBean = gson.fromJson(result, type);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }

    /**
     * Sends params and reports the response text as it is.
     */
    public void setOfflineOutPatient(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("SET_OFFLINE_OUTPATIENT_54"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }

    /**
     * Expects a JSON array, which is parsed into a list of OfflineClinicBean.
     */
    public void getOfflineClinick(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_OFFLINE_CLINICK_56"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<List<OfflineClinicBean>>() {
                }.getType();
                List<OfflineClinicBean> resultBean = gson.fromJson(result, type);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * Sends no params and reports the response text unchanged.
     */
    public void setPrivateDoctor(final String httpTag) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("SET_PRIVATE_DOCOTOR_51"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * Price fields come in params, and the response text is passed on unparsed.
     */
    public void modifySettingPrice(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("MODIFY_SETTING_PRICE_30"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * Same shape as setPrivateDoctor with a different URL key: null params and a raw text result.
     */
    public void closePrivateDoctor(final String httpTag) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("COLSE_PARIVATE_DOCTOR_67"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * Expects a JSON array, which is parsed into a list of SeePatientTimeDetailModel.
     */
    public void getDoctorSettinDate(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_SETTING_DATE_9"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<List<SeePatientTimeDetailModel>>() {
                }.getType();
                List<SeePatientTimeDetailModel> resultBean = gson.fromJson(result, type);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * Sends the plan in params and reports the response text unchanged.
     */
    public void addSeePatientPlan(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("ADD_SEE_PATIENT_PLAN_8"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * The response is parsed as one ProjectBaseItem, the same type that addResearchPresentation
     * reports.
     */
    public void getResearchPresentation(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SCIENTIFICRESEARCH_69"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                ProjectBaseItem resultBean = gson.fromJson(result, ProjectBaseItem.class);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * Unlike the other add and set calls, the reply is parsed into a ProjectBaseItem instead of
     * being passed on as text.
     */
    public void addResearchPresentation(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("ADDSCIENTIFICRESEARCH_70"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                ProjectBaseItem resultBean = gson.fromJson(result, ProjectBaseItem.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * The response is parsed as one MessageBaseItem.
     */
    public void getMySendGroupMessage(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_SENDGROUPMSG_63"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                MessageBaseItem resultBean = gson.fromJson(result, MessageBaseItem.class);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * The only method that uses requestPostNoAddParamsNoHead. Its URL already carries S, A and T
     * from addParamsToUrl, which can throw before any request is made.
     */
    public void sendNewGroupMessage(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostNoAddParamsNoHead(httpTag, addParamsToUrl(HttpMethodPublicConstants.getRequestUrlFromMap("SEND_FOUCS_NEW_MBMER_29")), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * Sends no params and expects a JSON array, which is parsed into a list of ExampleModel.
     */
    public void getFoucsDoctorNewMember(final String httpTag) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("FOUCS_DOCTOR_NEW_MEMBER_28"), null, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ExampleModel>>() {
                }.getType();
                List<ExampleModel> resultBean = gson.fromJson(result, type);
                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * The response is parsed as one MyMemberBaseModel.
     */
    public void getMyPrivateMember(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_PRIVATE_MEMBER_64"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                Gson gson = new Gson();
                MyMemberBaseModel resultBean = gson.fromJson(result, MyMemberBaseModel.class);

                actionHandle.handleActionSuccess(httpTag, resultBean);
            }
        });
    }
    /**
     * The caller supplies the URL itself instead of a map key, and the reply is reported as text.
     */
    public void doctorStopTimeOrStarTime(final String httpTag, String url, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, url, params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {
                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
    /**
     * Sends params and reports the response text without parsing.
     */
    public void getDoctorOffice(final String httpTag, ArrayMap<String, Object> params) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCTOR_OFFICE_22"), params, new DataParse() {
            @Override
            public void onParse(String result) throws Exception {

                actionHandle.handleActionSuccess(httpTag, result);
            }
        });
    }
}

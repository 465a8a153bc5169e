/*
 * Wraps the patient-related server calls. Each public method looks up an endpoint URL by key in
 * HttpMethodPublicConstants and posts through the inherited httpClient. It passes a DataParse
 * callback that turns the response body into a bean, a list of beans, or leaves it as a raw
 * string, then hands that to the inherited actionHandle listener together with the caller's
 * httpTag. Methods return nothing, so results reach the caller only through handleActionSuccess.
 * Most methods forward a parameter map built by the caller; queryPatientDetail,
 * queryOrderVisteReporter and getPatientPrescription build a one-entry map from an order id
 * themselves.
 */
package com.evralio.doctorpublic.doctorHttpProvider;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.core.listener.HttpActionListener;
import com.evralio.doctorpublic.HttpMethodPublicConstants;
import com.evralio.doctorpublic.bean.BloodBlucoseCurveBaseBean;
import com.evralio.doctorpublic.bean.BooldCurveBaseBean;
import com.evralio.doctorpublic.bean.ConditionBean;
import com.evralio.doctorpublic.bean.ConstitutionCheckRecordBaseBean;
import com.evralio.doctorpublic.bean.InquiryRecordBaseBean;
import com.evralio.doctorpublic.bean.MemberInfo;
import com.evralio.doctorpublic.bean.MemberReportBaseModel;
import com.evralio.doctorpublic.bean.MyPrescriptionBaseModel;
import com.evralio.doctorpublic.bean.OfflineClinicBaseBean;
import com.evralio.doctorpublic.bean.PatientPrescriptionBean;
import com.evralio.doctorpublic.bean.PrescriptionListBean;
import com.evralio.doctorpublic.bean.SinglePatientDoctorBean;
import com.evralio.doctorpublic.bean.SleepCheckRecordBaseBean;
import com.evralio.doctorpublic.doctorHttp.BaseDoctorHttpProvider;
import com.evralio.doctorpublic.listener.DataParse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @packageName: com.evralio.doctorpublic.doctorHttpProvider
 * @description: 患者相关的接口
 */

public class PatientProvider extends BaseDoctorHttpProvider {


    /**
     * Passes the context and listener to the base class. Every callback below reports through
     * actionHandle, which is that listener, so a null listener would throw inside each callback
     * once a response arrives.
     */
    public PatientProvider(Context context, HttpActionListener actionHandle) {
        super(context, actionHandle);
    }





    /**
     * 查询我的需求
     *
     * @param httpTag
     * @param parems
     * @throws Exception
     */
    public void queryMyVisit(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // The caller's map is forwarded unchanged and nothing here adds or checks keys, so the
        // caller must supply every parameter the endpoint needs.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("QUERY_MY_VISIT_62"), parems,
                new DataParse() {
                    // The parse runs only when the client invokes onParse, not during this call.
                    // httpTag is declared final so the anonymous class can capture it and echo it
                    // back, letting one listener tell concurrent requests apart.
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The whole body maps onto InquiryRecordBaseBean. If the body is
                        // malformed, Gson throws out of onParse before handleActionSuccess, so the
                        // listener gets no success call for this tag.
                        InquiryRecordBaseBean resultBean = gson.fromJson(result, InquiryRecordBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 根据患者的订单id获取患者详情
     *
     * @param httpTag
     * @throws Exception
     */
    public void queryPatientDetail(final String httpTag, String orderId) throws Exception {
        // Builds the map here so callers pass only the order id. Each call gets a fresh map, so
        // parameters never carry over between requests.
        ArrayMap<String, Object> parems = new ArrayMap<>();
        // The key is spelled "orderID" with a capital ID, and the same spelling is used by all
        // three order-id methods in this class.
        parems.put("orderID", orderId);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_ALREADY_SUBSCRIBE_MEMBERINFO_14"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The response is parsed as a single MemberInfo object, so the body must
                        // be a JSON object rather than an array.
                        MemberInfo resultBean = gson.fromJson(result, MemberInfo.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }
    /**
     * 获得用户就诊历史时间和科室使用，countyName，visitScore
     *
     * @param
     * @throws Exception
     */
    public void queryOrderVisteReporter(final String httpTag, String orderId)throws Exception{
        ArrayMap<String, Object> parems = new ArrayMap<>();
        // Same one-entry map as queryPatientDetail; only the endpoint key and the handling of the
        // response differ.
        parems.put("orderID", orderId);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_ORDER_VISTE_REPORTER_45"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // No parsing is done here: the listener receives a String rather than a
                        // bean. It must branch on httpTag to know it has to decode the fields
                        // itself.
                        actionHandle.handleActionSuccess(httpTag,result);
                    }
                });
    }

    /**
     * 获得已经接诊用户的处方，和用药清单数据
     *
     * @param
     * @throws Exception
     */
    public void getPatientPrescription(final String httpTag, String orderId) throws Exception {
        ArrayMap<String, Object> parems = new ArrayMap<>();
        // The request is built the same way as queryPatientDetail; only the endpoint and the bean
        // type change.
        parems.put("orderID", orderId);
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_PATIENT_PRESCRIPTION_15"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Parsed into PatientPrescriptionBean, which holds both the prescription
                        // and the medication list returned for the order.
                        PatientPrescriptionBean resultBean = gson.fromJson(result, PatientPrescriptionBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }


    /**
     * 获得自测数据表使用
     *
     * @throws Exception
     */
    public void getPatientSleepList(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Parameters come entirely from the caller, as in the other map-taking methods below.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SLEEP_LIST_38"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Parsed as one SleepCheckRecordBaseBean object. This is the list view;
                        // the curve data comes from getSleepCurve as a raw string instead.
                        SleepCheckRecordBaseBean resultBean = gson.fromJson(result, SleepCheckRecordBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }
    /**
     * 获取处方详情的接口
     *
     * @param
     * @throws Exception
     */
    public void getMyPrescription(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Differs from getOtherPrescription only in the endpoint key. Both parse into
        // MyPrescriptionBaseModel, so a listener can decode either result with the same code path.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_PRESCRIPTION_52"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        MyPrescriptionBaseModel resultBean = gson.fromJson(result, MyPrescriptionBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     *  查看他人处方详情
     *
     */
    public void getOtherPrescription(final String httpTag, ArrayMap<String, Object> parems)throws  Exception{
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_OTHERS_PRESCRIPTIONS_60"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Same bean type as getMyPrescription; only httpTag tells the listener
                        // which of the two requests produced it.
                        MyPrescriptionBaseModel resultBean = gson.fromJson(result, MyPrescriptionBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**  根据用户id，获取我的处方的离线数据
     *
     * @param
     * @throws Exception
       */
    public void getOfflinePrescription(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_OFFLINE_PRECRIPITION_57"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The whole body maps onto OfflineClinicBaseBean.
                        OfflineClinicBaseBean resultBean = gson.fromJson(result, OfflineClinicBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }



    /**
     * 获取离线处方的具体的数据
     *
     * @param
     * @throws Exception
     */
    public void getOfflinePrescriptionDetail(final String httpTag, ArrayMap<String, Object> parems)throws Exception{
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_REPORTER_48"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the element type after erasure.
                        // With a plain List.class, Gson would fill the list with generic maps
                        // instead of ConditionBean objects.
                        Type type = new TypeToken<List<ConditionBean>>(){}.getType();
                        // The body must be a top-level JSON array here; a JSON object makes Gson
                        // throw before the listener is called.
                        List<ConditionBean> resultBean = gson.fromJson(result,type);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 根据就诊类型查询问诊记录
     *
     * @throws Exception
     */
    public void getInspectionReportListByFunction(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // getInspectionReportListByFunction, getInspectionReportListByTime, getMyReporters and
        // getMemberMyReportercateGories all parse into MemberReportBaseModel. The listener needs
        // httpTag to know which query a given model answers.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCOTOR_VISITING_ZHZHU_44"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        MemberReportBaseModel resultBean = gson.fromJson(result, MemberReportBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 根据时间查询问诊记录
     *
     * @throws Exception
     */
    public void getInspectionReportListByTime(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Differs from the by-function query only in the endpoint key; the filter values
        // themselves travel in the caller's map.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_DOCOTOR_VISITING_PLAN_43"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        MemberReportBaseModel resultBean = gson.fromJson(result, MemberReportBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 获取我的报告历史记录，我的复查数据
     *
     * @param
     * @throws Exception
     */
    public void getMyReporters(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Same parsing as the two inspection-report queries above, against its own endpoint.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_REPORTERS_50"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        MemberReportBaseModel resultBean = gson.fromJson(result, MemberReportBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 获取化验报告目录
     *
     *
     * @throws Exception
     */
    public void getMemberMyReportercateGories(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        // Category listing that also parses into MemberReportBaseModel, the same type as the
        // report lists above.
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_MYREPORTERCATEGORIES_31"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        MemberReportBaseModel resultBean = gson.fromJson(result, MemberReportBaseModel.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }


    /**
     * 获取他人血压的数据
     *
     * @throws Exception
     */
    public void getOtherBloodPressure(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_OTHER_BLOOD_PRESSURE_37"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Blood-pressure data is parsed into BooldCurveBaseBean; that spelling is
                        // the actual class name.
                        BooldCurveBaseBean resultBean = gson.fromJson(result, BooldCurveBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }


    /**
     * 获取血糖曲线接口
     *
     *
     * @throws Exception
     */
    public void getBloodBlucoseCurve(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_BLOOD_GLUCOSE_42"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Parsed into BloodBlucoseCurveBaseBean, unlike getSleepCurve, which
                        // leaves its curve as a raw string.
                        BloodBlucoseCurveBaseBean resultBean = gson.fromJson(result, BloodBlucoseCurveBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     *获取付费人员的个人信息
     * @throws Exception
     */
    public void getMemberInfo(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_INFO_46"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Expects a top-level JSON array. A TypeToken is needed for
                        // List<SinglePatientDoctorBean> for the same erasure reason as in
                        // getOfflinePrescriptionDetail.
                        Type type = new TypeToken<List<SinglePatientDoctorBean>>(){}.getType();
                        List<SinglePatientDoctorBean> resultBean = gson.fromJson(result,type);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }

    /**
     * 最新体质列表获取数据
     *
     * @throws Exception
     */
    public void getConstituionNewDetail(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_CONSTITUION_NEW_DETAIL_41"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Raw string to the listener; any decoding of the constitution detail is
                        // left to the listener.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }


    /**
     * 获得患者的个人的脉象数据的档案
     *
     * @param
     * @throws Exception
     */
    public void getMemberPrescri(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MEMBER_PRESCRI_47"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<PrescriptionListBean>>(){}.getType();
                        // Also a top-level array, decoded element by element into
                        // PrescriptionListBean.
                        List<PrescriptionListBean> resultBean = gson.fromJson(result, type);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }
    /**
     * 获得我的报告数据
     *
     * @param
     * @throws Exception
     */
    public void getMyReporter(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_MY_REPORTER_48"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Unlike getOfflinePrescriptionDetail, which parses its response into a
                        // list of ConditionBean, this method delivers the body unparsed.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }


    /**
     * 体质检测记录列表获取数据
     *
     * @throws Exception
     */
    public void getConstituionList(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_CONSTITUION_LIST_40"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        Gson gson = new Gson();
                        // Parsed as one ConstitutionCheckRecordBaseBean, whereas
                        // getConstituionNewDetail leaves its response as a string.
                        ConstitutionCheckRecordBaseBean resultBean = gson.fromJson(result, ConstitutionCheckRecordBaseBean.class);
                        actionHandle.handleActionSuccess(httpTag, resultBean);
                    }
                });
    }




    /**
     * 获取睡眠曲线
     *
     * @param
     * @throws Exception
     */
    public void getSleepCurve(final String httpTag, ArrayMap<String, Object> parems) throws Exception {
        httpClient.requestPostAddParamsNoHead(httpTag, HttpMethodPublicConstants.getRequestUrlFromMap("GET_SLEEP_CURVE_39"), parems,
                new DataParse() {
                    @Override
                    public void onParse(String result) throws Exception {
                        // Delivers the sleep curve as a raw string, so the listener must decode it
                        // itself.
                        actionHandle.handleActionSuccess(httpTag, result);
                    }
                });
    }

}

/*
 * Constant request keys, one for each server request that the Chinese comments describe. Each
 * value is the constant's name without the KEY_ prefix, followed by an underscore and a number;
 * for example, KEY_USER_LOGIN holds USER_LOGIN_3. The numbers 1 to 72 each appear exactly once, so
 * all 72 values are distinct. The order in the file does not follow the numbers: it opens with 72
 * and 71, then 2, 1 and 3. The class holds no state and no methods, only public static final
 * Strings.
 */
package com.evralio.doctorpublic;

/**
 * Every field is a compile-time constant String, so javac copies its text into each class that
 * reads it. A changed value therefore only reaches callers that are recompiled. A new key needs a
 * number outside 1 to 72 to keep every value unique.
 */
public class HttpMethodKey {

    // 获取日志地址
    public final static String KEY_LOG_URL = "LOG_URL_72";

    // 获取最新的版本
    public final static String KEY_APK_URL = "APK_URL_71";
    
    /**
     * Number 2 sits between 71 and 1, which shows that source order carries no meaning and only
     * the string value identifies the key. Unlike most neighbours, it has no comment, so its
     * meaning rests on the name alone.
     */
    public final static String KEY_GET_PHONE_VERSION = "GET_PHONE_VERSION_2";
    
    // 0V104接受融联信息
    public final static String KEY_RONGLIAN_IMINFORMATION = "RONGLIAN_IMINFORMATION_1";

    // 检测用户登陆
    public final static String KEY_USER_LOGIN = "USER_LOGIN_3";

    // 退出登陆
    public final static String KEY_DOCTOR_OUT_LOGIN = "DOCTOR_OUT_LOGIN_4";

    // 获取验证码
    public final static String KEY_GET_VERIFICATION_CODE = "GET_VERIFICATION_CODE_5";

    // 获取注册的验证码
    public final static String KEY_GET_CODE_FOR_ZHUCE = "GET_CODE_FOR_ZHUCE_6";

    // 医生注册
    public final static String KEY_DOCTOR_REGISTER = "DOCTOR_REGISTER_7";

    // 添加诊断计划
    public final static String KEY_ADD_SEE_PATIENT_PLAN = "ADD_SEE_PATIENT_PLAN_8";

    // 获取已经设置的坐诊状态和金额
    public final static String KEY_GET_DOCTOR_SETTING_DATE = "GET_DOCTOR_SETTING_DATE_9";

    // 停止接诊
    public final static String KEY_DOCTOR_STOP_SEE_PATIENT = "DOCTOR_STOP_SEE_PATIENT_10";

    // 恢复接诊
    public final static String KEY_DOCTOR_START_SEE_PATIENT = "DOCTOR_START_SEE_PATIENT_11";

    // 上传诊断计划
    public final static String KEY_UPLOADING_DIAGNOSE_PLAN = "UPLOADING_DIAGNOSE_PLAN_12";

    // 获取带设置诊断计划或者扩展项转型成新的诊断
    public final static String KEY_GET_NEW_ALREADY_SUBSCRIBE_MEMBER = "GET_NEW_ALREADY_SUBSCRIBE_MEMBER_13";

    // 获取已经诊断成员的信息
    public final static String KEY_GET_ALREADY_SUBSCRIBE_MEMBERINFO = "GET_ALREADY_SUBSCRIBE_MEMBERINFO_14";

    // 获取已经处方的就诊人员信息
    public final static String KEY_GET_PATIENT_PRESCRIPTION = "GET_PATIENT_PRESCRIPTION_15";

    // 上传医生证书
    public final static String KEY_UPLOADING_DOCTOR_CERTIFICATE = "UPLOADING_DOCTOR_CERTIFICATE_16";

    // 修改医生信息
    public final static String KEY_CHANGE_DOCTOR_DETAIL = "CHANGE_DOCTOR_DETAIL_17";

    // 完成医生确认信息,确保火星成员
    public final static String KEY_FINISH_DOCOTOR_DETAIL = "FINISH_DOCOTOR_DETAIL_18";

    // 上传医生头像
    public final static String KEY_UPLOADING_DOCTOR_HEAD = "UPLOADING_DOCTOR_HEAD_19";

    // 医生确认信息时候的签名
    public final static String KEY_UPLOADING_DOCTOR_AUTOGRAPH = "UPLOADING_DOCTOR_AUTOGRAPH_20";

    // 查询该成员是否为自己私人成员
    public final static String KEY_MY_IS_PRIVATE_DOCTOR = "MY_IS_PRIVATE_DOCTOR_21";

    //获取医馆名称和id
    public final static String KEY_GET_DOCTOR_OFFICE = "GET_DOCTOR_OFFICE_22";

    // 获取医生信息
    public final static String KEY_GET_DOCTOR_DETAIL = "GET_DOCTOR_DETAIL_23";

    // 获取医生的信息,包括头像和二维码,各种认证信息
    public final static String KEY_GET_DOCTOR_HEAD = "GET_DOCTOR_HEAD_24";

    // 获取我提交的面对面的诊断的历史的记录
    public final static String KEY_GET_FACE_TO_FACE_DIAGNOSE = "GET_FACE_TO_FACE_DIAGNOSE_25";

    // 修改医生密码
    public final static String KEY_CHANGE_DOCTOR_PASSWORD = "CHANGE_DOCTOR_PASSWORD_26";

    // g更改密码
    public final static String KEY_FORGET_DOCTOR_PASSWORD = "FORGET_DOCTOR_PASSWORD_27";

    // 获取扩展项
    public final static String KEY_FOUCS_DOCTOR_NEW_MEMBER = "FOUCS_DOCTOR_NEW_MEMBER_28";

    /**
     * Holds number 29 and follows key 28, whose value shares the FOUCS stem. The spellings FOUCS
     * and MBMER are part of the stored text, so correcting them in the value changes the key
     * itself, and any code comparing against the old literal text would stop matching. The Java
     * field name can be renamed without altering the value.
     */
    public final static String KEY_SEND_FOUCS_NEW_MBMER = "SEND_FOUCS_NEW_MBMER_29";

    // 编辑设置价格
    public final static String KEY_MODIFY_SETTING_PRICE = "MODIFY_SETTING_PRICE_30";

    // 获取插队扩展属性问题列表
    public final static String KEY_GET_MEMBER_MYREPORTERCATEGORIES = "GET_MEMBER_MYREPORTERCATEGORIES_31";

    // 获取户外时间
    public final static String KEY_GET_OUTDOORS_TIME = "GET_OUTDOORS_TIME_32";

    // 用户记录活跃数(版本号)
    public final static String KEY_USER_RECORD_LIVENESS = "USER_RECORD_LIVENESS_33";

    // 获取新版本公告
    public final static String KEY_GET_NEW_VERSION = "GET_NEW_VERSION_34";

    // 获取图片(缩略图)
    public final static String KEY_GET_PHOTO_THUMILE = "GET_PHOTO_THUMILE_35";

    // 获取图片的原图
    public final static String KEY_GET_PHOTO_YIMG = "GET_PHOTO_YIMG_36";

    // 获取其他未接诊的列表
    public final static String KEY_GET_OTHER_BLOOD_PRESSURE = "GET_OTHER_BLOOD_PRESSURE_37";

    // 获取睡眠的列表
    public final static String KEY_GET_SLEEP_LIST = "GET_SLEEP_LIST_38";

    // 获取睡眠的曲线图
    public final static String KEY_GET_SLEEP_CURVE = "GET_SLEEP_CURVE_39";

    // 获取体质的记录列表
    public final static String KEY_GET_CONSTITUION_LIST = "GET_CONSTITUION_LIST_40";

    // 获取体质记录的最新状态
    public final static String KEY_GET_CONSTITUION_NEW_DETAIL = "GET_CONSTITUION_NEW_DETAIL_41";

    // 获取血糖的状态
    public final static String KEY_GET_BLOOD_GLUCOSE = "GET_BLOOD_GLUCOSE_42";

    // 获取计划的详情
    public final static String KEY_GET_DOCOTOR_VISITING_PLAN = "GET_DOCOTOR_VISITING_PLAN_43";

    // 通知医生回访
    public final static String KEY_GET_DOCOTOR_VISITING_ZHZHU = "GET_DOCOTOR_VISITING_ZHZHU_44";

    // 获取报告
    public final static String KEY_GET_ORDER_VISTE_REPORTER = "GET_ORDER_VISTE_REPORTER_45";

    // 获取体检的详细资料
    public final static String KEY_GET_MEMBER_INFO = "GET_MEMBER_INFO_46";

    // 获取处方单药品信息
    public final static String KEY_GET_MEMBER_PRESCRI = "GET_MEMBER_PRESCRI_47";

    // 获取就诊人员报告
    public final static String KEY_GET_MY_REPORTER = "GET_MY_REPORTER_48";

    // 获取医生的诊断状态
    public final static String KEY_GET_DOCTOR_CURRENT_STATE = "GET_DOCTOR_CURRENT_STATE_49";

    // 获取用户体检报告
    public final static String KEY_GET_MY_REPORTERS = "GET_MY_REPORTERS_50";

    // 设置私人成员
    public final static String KEY_SET_PRIVATE_DOCOTOR = "SET_PRIVATE_DOCOTOR_51";

    // 获取诊断历史处方单
    public final static String KEY_GET_MY_PRESCRIPTION = "GET_MY_PRESCRIPTION_52";

    // 结束视频诊断
    public final static String KEY_END_VDIO = "END_VDIO_53";

    // 设置我的线下门诊
    public final static String KEY_SET_OFFLINE_OUTPATIENT = "SET_OFFLINE_OUTPATIENT_54";

    // 获取就诊人员
    public final static String KEY_GET_MEMBER_INFOS = "GET_MEMBER_INFOS_55";

    // 获取我的线下门诊筛选时间
    public final static String KEY_GET_OFFLINE_CLINICK = "GET_OFFLINE_CLINICK_56";

    // 获取我的线下门诊
    public final static String KEY_GET_OFFLINE_PRECRIPITION = "GET_OFFLINE_PRECRIPITION_57";

    // 获取我的绑定银行卡
    public final static String KEY_GET_BIND_BANK = "GET_BIND_BANK_58";

    // 获取我的金额
    public final static String KEY_GET_MY_ACCOUNT = "GET_MY_ACCOUNT_59";

    // 获取其他成员开的处方详情
    public final static String KEY_GET_OTHERS_PRESCRIPTIONS = "GET_OTHERS_PRESCRIPTIONS_60";

    // 获取医生的新处方
    public final static String KEY_GET_NEW_PRESCRIPTION = "GET_NEW_PRESCRIPTION_61";

    // 查询我的回访提醒
    public final static String KEY_QUERY_MY_VISIT = "QUERY_MY_VISIT_62";

    //查询我的群发短信
    public final static String KEY_GET_MY_SENDGROUPMSG = "GET_MY_SENDGROUPMSG_63";

    // 获取我的私人成员
    public final static String KEY_GET_MY_PRIVATE_MEMBER = "GET_MY_PRIVATE_MEMBER_64";

    // 获取我的收入
    public final static String KEY_GET_INCOME_DETAIL = "GET_INCOME_DETAIL_65";

    //	获取我的回访计划时间
    public final static String KEY_GET_MY_VISIT_PLANDATE = "GET_MY_VISIT_PLANDATE_66";

    // 关闭私人成员
    public final static String KEY_COLSE_PARIVATE_DOCTOR = "COLSE_PARIVATE_DOCTOR_67";

    /**
     * Number 68. Like the DOCOTOR and PARIVATE spellings elsewhere, RECOMMENDCODE must be kept
     * exactly as written in the value, because the text, not the field name, is the key.
     */
    public final static String KEY_GET_RECOMMENDCODE = "GET_RECOMMENDCODE_68";

    /**
     * Number 69. It shares its stem with key 70, ADDSCIENTIFICRESEARCH, whose comment says it adds
     * a share; the two values differ only in the GET_ versus ADD prefix and in their numbers.
     */
    public final static String KEY_GET_SCIENTIFICRESEARCH = "GET_SCIENTIFICRESEARCH_69";

    // 添加分享
    public final static String KEY_ADDSCIENTIFICRESEARCH = "ADDSCIENTIFICRESEARCH_70";

}

/*
 * String constants for application codes a response can carry, each value being the digits in the
 * constant's name; for example, RESPONSE_APP_CODE_79005 holds 79005. They are Strings, not ints,
 * so a received code must be compared as text with equals, and a value such as 079005 or an int
 * would not match. Every code has five digits except the generic 0. The Javadoc on each states its
 * meaning, such as the account being logged in on another device.
 */
package com.evralio.doctorpublic;

/**
 * Codes are grouped by leading digits: 79xxx for public results such as no data, 99xxx for
 * failures such as no server response or a wrong verification code, a single 98001 for parameter
 * validation, 59xxx for identity checks, reports and order cancelling, and 69xxx for doctor
 * signatures and patient information. Codes 79004 and 79007 carry the same description but remain
 * distinct values.
 */
public class ResponseCode {

    // ************** 正确流程返回的APPCODE
    // ***************************************************************************

    // -----generic 通用------

    /** 通用的，从0开始。 */
    public static final String RESPONSE_APP_CODE_0 = "0";

    // -----Mobile 手机端------
    // 0**** (60**-69**)

    // -----Public 公用------
    // 1**** (70**-79**)

    /**
     * 无数据
     */
    public static final String RESPONSE_APP_CODE_79001 = "79001";

    /**
     * 响应code超过范围
     */
    public static final String RESPONSE_APP_CODE_79002 = "79002";

    /**
     * 无病历信息
     */
    public static final String RESPONSE_APP_CODE_79003 = "79003";

    /**
     * 学习板无数据
     */
    public static final String RESPONSE_APP_CODE_79004 = "79004";

    /**
     * 该帐号已被其他设备登陆，请重新登陆
     */
    public static final String RESPONSE_APP_CODE_79005 = "79005";

    /** 已经接诊了。无法在修改接诊情况。 */
    public static final String RESPONSE_APP_CODE_79006 = "79006";

    /** 学习板无数据 */
    public static final String RESPONSE_APP_CODE_79007 = "79007";

    // -----Log 记录------
    // 2**** (90**-99**)

    /** 通用的编号，从0开始。 */
    public static final String RESPONSE_APP_CODE_99001 = "99001";

    /** 服务器未响应 */
    public static final String RESPONSE_APP_CODE_99002 = "99002";

    /** 用户信息错误 */
    public static final String RESPONSE_APP_CODE_99003 = "99003";

    /** 验证码发送失败 */
    public static final String RESPONSE_APP_CODE_99004 = "99004";

    /** 手机号码已存在 */
    public static final String RESPONSE_APP_CODE_99005 = "99005";

    /** 医生注册失败 */
    public static final String RESPONSE_APP_CODE_99006 = "99006";

    /** 获取用户失败 */
    public static final String RESPONSE_APP_CODE_99007 = "99007";

    /** 就医人员信息存在问题 */
    public static final String RESPONSE_APP_CODE_99008 = "99008";

    /** 保存处方单失败 */
    public static final String RESPONSE_APP_CODE_99009 = "99009";

    /** 接收数据出错 */
    public static final String RESPONSE_APP_CODE_99010 = "99010";

    /** 接受数据的格式不正确或者没配置 */
    public static final String RESPONSE_APP_CODE_99011 = "99011";

    /** 文件的操作错误 */
    public static final String RESPONSE_APP_CODE_99012 = "99012";

    /** 修改密码失败原密码有误 */
    public static final String RESPONSE_APP_CODE_99013 = "99013";

    /** 不存在该医生 */
    public static final String RESPONSE_APP_CODE_99014 = "99014";

    /** 验证码不对请重新输入 */
    public static final String RESPONSE_APP_CODE_99015 = "99015";

    /** 分享的请求参数和返回的参数不一致 */
    public static final String RESPONSE_APP_CODE_99016 = "99016";

    // 验证参数错误的
    public static final String RESPONSE_APP_CODE_98001 = "98001";

    /**
     * 010-身份认证中，请等待
     */
    public static final String RESPONSE_APP_CODE_59001 = "59001";

    /**
     * 身份证已存在
     */
    public static final String RESPONSE_APP_CODE_59002 = "59002";

    /**
     * 成员姓名与身份证号不匹配!
     */
    public static final String RESPONSE_APP_CODE_59003 = "59003";

    /**
     * 核实中！
     */
    public static final String RESPONSE_APP_CODE_59004 = "59004";

    /**
     * 59005 has no description here, so only its value identifies it. It lies between 59004, still
     * being verified, and 59006, no health-check report for the member.
     */
    public static final String RESPONSE_APP_CODE_59005 = "59005";

    /**
     * 该成员还没有体检报告！
     */
    public static final String RESPONSE_APP_CODE_59006 = "59006";

    /**
     * 当前账号暂时还没有体检数据哦
     */
    public static final String RESPONSE_APP_CODE_59007 = "59007";

    /**
     * 取消订单失败
     */
    public static final String RESPONSE_APP_CODE_59008 = "59008";

    // --------签名情况
    /**
     * 该医生没有签名图片
     */
    public static final String RESPONSE_APP_CODE_69001 = "69001";

    /**
     * 请重新上传你的签名
     */
    public static final String RESPONSE_APP_CODE_69002 = "69002";

    /**
     * 医生没有签名的服务器地址
     */
    public static final String RESPONSE_APP_CODE_69003 = "69003";

    // --------关于就诊人员
    /**
     * 你输入的就医人员信息存在问题
     */
    public static final String RESPONSE_APP_CODE_69004 = "69004";

    /**
     * 不存在该就医人员
     */
    public static final String RESPONSE_APP_CODE_69005 = "69005";

    /**
     * 数据请求失败，请重试
     */
    public static final String RESPONSE_APP_CODE_69006 = "69006";
}

package com.evralio.doctorpublic.bean;

/**
 * 门诊记录的一页（接口62的 data），与问诊记录的一页相同
 */
public class MyPatientBaseModel extends InquiryRecordBaseBean {
}

/*
 * The five free-text parts of a patient's previous prescription, read-only.
 * PatientPrescriptionBean extends it and adds an ID and a description.
 */
package com.evralio.doctorpublic.bean;

/**
 * 患者上一次的方案（接口61的 data）
 */
public class NewPrescriptionBean {

	/**
	 * 主诉
	 */
	private String detail = null;

	/**
	 * 诊断
	 */
	private String diagnosis = null;

	/**
	 * 备注
	 */
	private String note = null;

	/**
	 * 饮食干预
	 */
	private String dietary = null;

	/**
	 * 运动干预
	 */
	private String sports = null;

	public String getDetail() {
		return detail;
	}
	public String getDiagnosis() {
		return diagnosis;
	}
	public String getNote() {
		return note;
	}
	public String getDietary() {
		return dietary;
	}
	public String getSports() {
		return sports;
	}
}

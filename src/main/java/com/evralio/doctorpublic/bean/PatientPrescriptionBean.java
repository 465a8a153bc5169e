package com.evralio.doctorpublic.bean;

/**
 * 一次问诊的方案（接口15的 data）
 */
public class PatientPrescriptionBean {

	/**
	 * 方案ID
	 */
	private String objectID = null;

	/**
	 * 病情描述
	 */
	private String description = null;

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

	public String getObjectID() {
		return objectID;
	}
	public String getDescription() {
		return description;
	}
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

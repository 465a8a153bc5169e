/*
 * Adds a String prescription ID and a description on top of the five inherited prescription text
 * fields. Everything is read-only.
 */
package com.evralio.doctorpublic.bean;

/**
 * 一次问诊的方案（接口15的 data）：方案的五项内容，加上方案ID和病情描述
 */
public class PatientPrescriptionBean extends NewPrescriptionBean {

	/**
	 * 方案ID
	 */
	private String objectID = null;

	/**
	 * 病情描述
	 */
	private String description = null;

	public String getObjectID() {
		return objectID;
	}
	public String getDescription() {
		return description;
	}
}

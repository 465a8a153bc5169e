/*
 * An offline clinic notice. An ID of 0 means no notice has been set yet, so callers can tell
 * "create" from "update".
 */
package com.evralio.doctorpublic.bean;

/**
 * 线下门诊公告（接口56的数组元素）
 */
public class OfflineClinicBean {

	/**
	 * 公告ID，未设置时为0
	 */
	private long offLienOutpatientID = 0;

	/**
	 * 公告内容
	 */
	private String description = null;

	public long getOffLienOutpatientID() {
		return offLienOutpatientID;
	}
	public String getDescription() {
		return description;
	}
}

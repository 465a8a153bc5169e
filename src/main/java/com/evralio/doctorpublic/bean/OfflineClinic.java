/*
 * One offline clinic case, holding a numeric ID and a report date kept as text. Both are
 * read-only.
 */
package com.evralio.doctorpublic.bean;

/**
 * 一条线下门诊病例
 */
public class OfflineClinic {

	/**
	 * 病例ID
	 */
	private long objectID = 0;

	/**
	 * 检查日期
	 */
	private String reportDate = null;

	public long getObjectID() {
		return objectID;
	}
	public String getReportDate() {
		return reportDate;
	}
}

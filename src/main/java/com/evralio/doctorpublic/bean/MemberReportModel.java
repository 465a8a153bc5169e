/*
 * A read-only report entry whose objectID may be either a report or a category ID. All fields
 * start as 0 or null.
 */
package com.evralio.doctorpublic.bean;

/**
 * 一条报告（或报告分类）
 */
public class MemberReportModel {

	/**
	 * 报告ID或分类ID
	 */
	private long objectID = 0;

	/**
	 * 名称
	 */
	private String name = null;

	/**
	 * 报告日期
	 */
	private String reportDate = null;

	public long getObjectID() {
		return objectID;
	}
	public String getName() {
		return name;
	}
	public String getReportDate() {
		return reportDate;
	}
}

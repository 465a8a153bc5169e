/*
 * One case record; imgID packs several image ids into a single comma-separated string that callers
 * split.
 */
package com.evralio.doctorpublic.bean;

/**
 * 病例（接口48的数组元素）
 */
public class ConditionBean {

	/**
	 * 检查日期
	 */
	private String reportDate = null;

	/**
	 * 病情描述
	 */
	private String description = null;

	/**
	 * 图片ID，逗号分隔
	 */
	private String imgID = null;

	public String getReportDate() {
		return reportDate;
	}
	public String getDescription() {
		return description;
	}
	public String getImgID() {
		return imgID;
	}
}

/*
 * One check record, holding its date and the address of its report page.
 */
package com.evralio.doctorpublic.bean;

/**
 * 一条体质检测记录
 */
public class ConstitutionCheckRecordBean {

	/**
	 * 检测日期
	 */
	private String askDate = null;

	/**
	 * 检测报告页面的地址
	 */
	private String url = null;

	public String getAskDate() {
		return askDate;
	}
	public String getUrl() {
		return url;
	}
}

/*
 * One page of inquiry records; count is the overall total, so it can be larger than the size of
 * data.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 问诊记录的一页（接口62的 data）
 */
public class InquiryRecordBaseBean {

	/**
	 * 总数
	 */
	private int count = 0;

	/**
	 * 本页记录
	 */
	private List<MyPatientModel> data = null;

	public int getCount() {
		return count;
	}
	public List<MyPatientModel> getData() {
		return data;
	}
}

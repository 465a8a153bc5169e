/*
 * One page of check records; count is the total across all pages, so it can be larger than the
 * size of data.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 体质检测记录的一页（接口40的 data）
 */
public class ConstitutionCheckRecordBaseBean {

	/**
	 * 记录总数
	 */
	private long count = 0;

	/**
	 * 本页记录
	 */
	private List<ConstitutionCheckRecordBean> data = null;

	public long getCount() {
		return count;
	}
	public List<ConstitutionCheckRecordBean> getData() {
		return data;
	}
}

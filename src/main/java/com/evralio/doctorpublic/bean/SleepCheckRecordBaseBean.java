/*
 * A read-only page of sleep check records: a total count and this page's list.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 睡眠检测记录的一页（接口38的 data）
 */
public class SleepCheckRecordBaseBean {

	/**
	 * 记录总数
	 */
	private long count = 0;

	/**
	 * 本页记录
	 */
	private List<SleepCheckRecordBean> data = null;

	public long getCount() {
		return count;
	}
	public List<SleepCheckRecordBean> getData() {
		return data;
	}
}

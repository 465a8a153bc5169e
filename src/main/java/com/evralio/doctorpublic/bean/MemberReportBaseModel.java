/*
 * A read-only page of reports: a total count plus the list on this page. Nothing here changes
 * count (0) or data (null) after construction.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 报告列表的一页（接口31、43、44、50的 data）
 */
public class MemberReportBaseModel {

	/**
	 * 总数
	 */
	private long count = 0;

	/**
	 * 本页报告
	 */
	private List<MemberReportModel> data = null;

	public long getCount() {
		return count;
	}
	public List<MemberReportModel> getData() {
		return data;
	}
}

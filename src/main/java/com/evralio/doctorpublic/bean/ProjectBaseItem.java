/*
 * A read-only page of research projects: a total count and this page's items. data starts as null.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 科研调查的一页（接口69、70的 data）
 */
public class ProjectBaseItem {

	/**
	 * 总数
	 */
	private long count = 0;

	/**
	 * 本页项目
	 */
	private List<ProjectItem> data = null;

	public long getCount() {
		return count;
	}
	public List<ProjectItem> getData() {
		return data;
	}
}

/*
 * A read-only research project: ID, name, status, participant count, publish date and a page URL.
 * status is compared as raw text, such as PUBLISH.
 */
package com.evralio.doctorpublic.bean;

/**
 * 科研调查项目
 */
public class ProjectItem {

	/**
	 * 项目ID
	 */
	private String projectID = null;

	/**
	 * 名称
	 */
	private String name = null;

	/**
	 * 状态，PUBLISH为已发布
	 */
	private String status = null;

	/**
	 * 参与人数
	 */
	private long people = 0;

	/**
	 * 发布日期
	 */
	private String publishDate = null;

	/**
	 * 项目页面地址
	 */
	private String url = null;

	public String getProjectID() {
		return projectID;
	}
	public String getName() {
		return name;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * A long counter that defaults to 0 when absent.
	 */
	public long getPeople() {
		return people;
	}
	public String getPublishDate() {
		return publishDate;
	}
	/**
	 * A page address to open for the project. It may be null.
	 */
	public String getUrl() {
		return url;
	}
}

/*
 * One followed patient. The id, name and avatar fields are read-only, while sortLetters has a
 * setter because the client fills it in after loading, before the list is sorted.
 */
package com.evralio.doctorpublic.bean;

/**
 * 关注的患者（接口28的数组元素），按姓名拼音首字母排序
 */
public class ExampleModel {

	/**
	 * 用户ID
	 */
	private String userID = null;

	/**
	 * 姓名
	 */
	private String realName = null;

	/**
	 * 头像图片ID
	 */
	private String headIcon = null;

	/**
	 * 拼音首字母（A-Z 或 #），由客户端填写
	 */
	private String sortLetters = null;

	public String getUserID() {
		return userID;
	}
	public String getRealName() {
		return realName;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	/**
	 * Set on the client side after parsing; it stays null until then.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

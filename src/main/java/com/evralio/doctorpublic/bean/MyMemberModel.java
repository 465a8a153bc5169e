/*
 * A private member: user ID, name, expiry date, cost type code and avatar image ID, all read-only.
 * endDate is kept as server text, not parsed.
 */
package com.evralio.doctorpublic.bean;

/**
 * 私人会员
 */
public class MyMemberModel {

	/**
	 * 用户ID
	 */
	private String userID = null;

	/**
	 * 姓名
	 */
	private String realName = null;

	/**
	 * 到期日期
	 */
	private String endDate = null;

	/**
	 * 会员类型：W周、M月、Y年
	 */
	private String costType = null;

	/**
	 * 头像图片ID
	 */
	private long headIcon = 0;

	public String getUserID() {
		return userID;
	}
	public String getRealName() {
		return realName;
	}
	public String getEndDate() {
		return endDate;
	}
	/**
	 * The code is a single letter, W, M or Y. Any other value is passed through unchanged.
	 */
	public String getCostType() {
		return costType;
	}
	public long getHeadIcon() {
		return headIcon;
	}
}

/*
 * Read-only patient details. Apart from the numeric objectID, every field is a string, including
 * the coded sex and costType and the formatted birthday, so callers must parse or map them. Every
 * field stays at its default until set.
 */
package com.evralio.doctorpublic.bean;

/**
 * 患者详情（接口14的 data）
 */
public class MemberInfo {

	/**
	 * 会员ID
	 */
	private long objectID = 0;

	/**
	 * 姓名
	 */
	private String realName = null;

	/**
	 * 生日 yyyy-MM-dd
	 */
	private String birthday = null;

	/**
	 * 性别 M/F
	 */
	private String sex = null;

	/**
	 * 会员类型：O单次、W周、M月、Y年
	 */
	private String costType = null;

	/**
	 * 头像图片ID
	 */
	private String headIcon = null;

	/**
	 * 病情描述
	 */
	private String description = null;

	/**
	 * 过敏史
	 */
	private String allergyHistory = null;

	/**
	 * 手术史
	 */
	private String operationHistory = null;

	/**
	 * 家族病史
	 */
	private String runsInFamilies = null;

	/**
	 * 体质
	 */
	private String constitution = null;

	/**
	 * objectID defaults to 0 when not set, so an id of 0 cannot be told apart from a missing one.
	 */
	public long getObjectID() {
		return objectID;
	}
	public String getRealName() {
		return realName;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getSex() {
		return sex;
	}
	public String getCostType() {
		return costType;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public String getDescription() {
		return description;
	}
	public String getAllergyHistory() {
		return allergyHistory;
	}
	public String getOperationHistory() {
		return operationHistory;
	}
	public String getRunsInFamilies() {
		return runsInFamilies;
	}
	public String getConstitution() {
		return constitution;
	}
}

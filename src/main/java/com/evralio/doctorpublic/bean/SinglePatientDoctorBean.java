/*
 * Gathers one patient's profile: identity, contact, birthday, sex, constitution and
 * medical-history texts. Each value is stored as supplied in a plain mutable field, with no
 * validation or formatting.
 */
package com.evralio.doctorpublic.bean;

/**
 * 患者信息 - 血压，睡眠等
 * 
 * 
 */
public class SinglePatientDoctorBean{

	/**
	 * 自增ID
	 */
	private long objectID = 0;
	
	/**
	 * 真实姓名
	 */
	private String realName = null;
	
	/**
	 * 头像
	 */
	private long headIcon = 0;
	
	/**
	 * 生日
	 */
	private String birthday = null;
	
	/**
	 * 体制
	 */
	private String constitution = null;
	/**
	 * The constitution accessors sit among the field declarations, but they behave like the other
	 * accessors and store the text unchanged.
	 */
	public String getConstitution() {
		return constitution;
	}
	public void setConstitution(String constitution) {
		this.constitution = constitution;
	}

	/**
	 * 性别
	 */
	private String sex = null;
	
	/**
	 * 家族病史
	 */
	private String runsInFamilies = null;
	
	/**
	 * 手术史
	 */
	private String operationHistory = null;
	
	/**
	 * 过敏史
	 */
	private String allergyHistory = null;
	
	/**
	 * 手机号
	 */
	private String tel = null;
	
	/**
	 * 用户ID
	 */
	private String userID = null;
	
	/**
	 * 收费类别
	 */
	private String costType = null;

	
	/**
	 * objectID and headIcon default to 0 rather than -1, so 0 is the value a reader sees when the
	 * record was never filled in.
	 */
	public long getObjectID() {
		return objectID;
	}
	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public long getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(long headIcon) {
		this.headIcon = headIcon;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * The history fields hold free text as given. An absent history stays null rather than an
	 * empty string unless the caller sets one.
	 */
	public String getRunsInFamilies() {
		return runsInFamilies;
	}
	public void setRunsInFamilies(String runsInFamilies) {
		this.runsInFamilies = runsInFamilies;
	}
	public String getOperationHistory() {
		return operationHistory;
	}
	public void setOperationHistory(String operationHistory) {
		this.operationHistory = operationHistory;
	}
	public String getAllergyHistory() {
		return allergyHistory;
	}
	public void setAllergyHistory(String allergyHistory) {
		this.allergyHistory = allergyHistory;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getCostType() {
		return costType;
	}
	public void setCostType(String costType) {
		this.costType = costType;
	}

	@Override
	public String toString() {
		// Concatenates the listed fields by hand in a fixed order and prints null ones as the word
		// null. A field added later must be appended here to appear in the output.
		return "SinglePatientDoctorBean [objectID=" + objectID + ", realName="
				+ realName + ", headIcon=" + headIcon + ", birthday="
				+ birthday + ", sex=" + sex + ", runsInFamilies="
				+ runsInFamilies + ", operationHistory=" + operationHistory
				+ ", allergyHistory=" + allergyHistory + ", tel=" + tel
				+ ", userID=" + userID + ", costType=" + costType + "]";
	}
	
}

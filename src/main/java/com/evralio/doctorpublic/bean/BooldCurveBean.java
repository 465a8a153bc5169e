/*
 * Holds one blood-pressure reading for a member as a plain mutable record. Every reading value,
 * date and flag is kept as a String exactly as supplied, and the class only stores and reports
 * these values.
 */
package com.evralio.doctorpublic.bean;

/**
 * 血压曲线
 * 
 */
public class BooldCurveBean{

	/**
	 * 自增ID
	 */
	private long objectID = -1;
	
	/**
	 * 会员ID
	 */
	private long memberID = -1;
	
	/**
	 * 收缩压
	 */
	private String hypotension = null;
	
	/**
	 * 舒张压
	 */
	private String hypertension = null;
	
	/**
	 * 脉压
	 */
	private String difference = null;
	
	/**
	 * 心率
	 */
	private String heartRate = null;
	
	/**
	 * 上报日期
	 */
	private String reportDate = null;
	
	/**
	 * 上报时刻
	 */
	private String reportTime = null;
	
	/**
	 * 输入法类型
	 */
	private String inputType = null;
	
	/**
	 * 设备名称
	 */
	private String deviceName = null;
	
	/**
	 * 是否吃药
	 */
	private String isTakeMedicine = null;
	
	/**
	 * 创建日期
	 */
	private String createDate = null;
	
	/**
	 * 创建时刻
	 */
	private String createTime = null;
	
	/**
	 * 上传时间
	 */
	private String uploadDate = null;
	
	/**
	 * 说明
	 */
	private String remark = null;
	
	/**
	 * 数据个数
	 */
	private String count = null;
	

	/**
	 * objectID and memberID start at -1, so a getter that returns -1 means the matching setter has
	 * never been called on this instance.
	 */
	public long getObjectID() {
		return objectID;
	}
	public void setObjectID(long objectID) {
		this.objectID = objectID;
	}
	public long getMemberID() {
		return memberID;
	}
	public void setMemberID(long memberID) {
		this.memberID = memberID;
	}
	/**
	 * The pressure, difference and heart-rate setters store the text unchanged, with no parsing or
	 * range check. A caller that wants numbers must parse these strings itself and must handle
	 * null, which every String field holds until it is set.
	 */
	public String getHypotension() {
		return hypotension;
	}
	public void setHypotension(String hypotension) {
		this.hypotension = hypotension;
	}
	public String getHypertension() {
		return hypertension;
	}
	public void setHypertension(String hypertension) {
		this.hypertension = hypertension;
	}
	/**
	 * difference is kept on its own and is not derived from the two pressure fields. Setting
	 * either pressure leaves it untouched, so whoever fills the bean must keep the three values
	 * consistent.
	 */
	public String getDifference() {
		return difference;
	}
	public void setDifference(String difference) {
		this.difference = difference;
	}
	public String getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	public String getReportTime() {
		return reportTime;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getIsTakeMedicine() {
		return isTakeMedicine;
	}
	public void setIsTakeMedicine(String isTakeMedicine) {
		this.isTakeMedicine = isTakeMedicine;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * count is a String like the readings, not a number, so any arithmetic on it needs parsing
	 * first.
	 */
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}



	@Override
	public String toString() {
		// Builds the text by direct concatenation in declaration order, and a null field prints as
		// the word null. A new field appears here only if it is added to this expression by hand.
		return "BooldCurveBean [objectID=" + objectID + ", memberID="
				+ memberID + ", hypotension=" + hypotension + ", hypertension="
				+ hypertension + ", difference=" + difference + ", heartRate="
				+ heartRate + ", reportDate=" + reportDate + ", reportTime="
				+ reportTime + ", inputType=" + inputType + ", deviceName="
				+ deviceName + ", isTakeMedicine=" + isTakeMedicine
				+ ", createDate=" + createDate + ", createTime=" + createTime
				+ ", uploadDate=" + uploadDate + ", remark=" + remark
				+ ", count=" + count + "]";
	}
	
}

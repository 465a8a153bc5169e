/*
 * Describes one patient appointment entry, combining patient identity, order and schedule fields.
 * It is Serializable, so a whole instance can be stored or passed as one object, and its text form
 * is the Gson JSON of its fields.
 */
package com.evralio.doctorpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class MyPatientModel implements Serializable{

	private static final long serialVersionUID = 1L;
	private long objectID;
	private String realName;
	/**
	 * headIcon, orderID, planDate and doctorID default to 0 when never set, while the String
	 * fields stay null.
	 */
	private long headIcon = 0;
	private long orderID = 0;
	private long planDate = 0;
	
	private String beginTime;
	private String endTime;
	private String visitDay;
	private String userID;
	private String costType;
	private String memberID;
	private String tel;
	private String status;
	private long doctorID = 0;
	/**
	 * 剩余时间
	 */
	private String remainingTime = null;
	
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
	public long getOrderID() {
		return orderID;
	}
	public void setOrderID(long orderID) {
		this.orderID = orderID;
	}
	/**
	 * The getter boxes the long into a Long and the setter unboxes its argument, so
	 * setPlanDate(null) throws a NullPointerException instead of storing 0.
	 */
	public Long getPlanDate() {
		return planDate;
	}
	public void setPlanDate(Long planDate) {
		this.planDate = planDate;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getVisitDay() {
		return visitDay;
	}
	public void setVisitDay(String visitDay) {
		this.visitDay = visitDay;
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
	public String getMemberID() {
		return memberID;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
	public long getDoctorID() {
		return doctorID;
	}
	public void setDoctorID(long doctorID) {
		this.doctorID = doctorID;
	}
	public String getRemainingTime() {
		return remainingTime;
	}
	public void setRemainingTime(String remainingTime) {
		this.remainingTime = remainingTime;
	}
	@Override
	public String toString() {
		// A new Gson is built on each call, and by default it skips static fields such as
		// serialVersionUID and omits null fields. For example, an entry with only objectID set to
		// 5 yields JSON with objectID 5 and the four zero-valued longs, but no realName key.
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

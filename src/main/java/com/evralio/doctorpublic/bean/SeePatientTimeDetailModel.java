/*
 * One visit slot on a given day, held in a Serializable list so the whole list can go into a
 * Bundle. It carries the slot times, patient contact details and payment details. Only status has
 * a setter, so a screen can change a slot between O, E and D without reloading.
 */
package com.evralio.doctorpublic.bean;

import java.io.Serializable;

/**
 * 某天的一个出诊时段（接口9的数组元素）；整个列表放进 Bundle，所以可序列化
 */
public class SeePatientTimeDetailModel implements Serializable {

	/**
	 * A fixed serial version keeps serialized copies in a Bundle readable. Changing it makes an
	 * older stored copy fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 时段ID
	 */
	private String objectID = null;

	/**
	 * 开始时间 HH:mm
	 */
	private String beginTime = null;

	/**
	 * 结束时间 HH:mm
	 */
	private String endTime = null;

	/**
	 * 出诊日期，毫秒
	 */
	private long planDate = 0;

	/**
	 * 状态：O已预约、E可预约、D已停诊
	 */
	private String status = null;

	/**
	 * 支付状态
	 */
	private String payStatus = null;

	/**
	 * 会员类型：O单次、W周、M月、Y年
	 */
	private String costType = null;

	/**
	 * 患者姓名
	 */
	private String realName = null;

	/**
	 * 患者手机号
	 */
	private String tel = null;

	/**
	 * 患者头像图片ID
	 */
	private long headIcon = 0;

	/**
	 * 会员ID
	 */
	private long memberID = 0;

	/**
	 * 患者用户ID
	 */
	private String userID = null;

	/**
	 * 订单ID
	 */
	private String orderID = null;

	public String getObjectID() {
		return objectID;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	/**
	 * planDate is in epoch milliseconds, while beginTime and endTime are HH:mm text. Combine them
	 * to get a full timestamp.
	 */
	public long getPlanDate() {
		return planDate;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * This is the only mutator, used to reflect a slot status change locally.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPayStatus() {
		return payStatus;
	}
	public String getCostType() {
		return costType;
	}
	public String getRealName() {
		return realName;
	}
	public String getTel() {
		return tel;
	}
	public long getHeadIcon() {
		return headIcon;
	}
	public long getMemberID() {
		return memberID;
	}
	public String getUserID() {
		return userID;
	}
	public String getOrderID() {
		return orderID;
	}
}

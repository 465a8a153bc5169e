/*
 * One offline prescription entry: a numeric order ID and a visit date kept as text. Both are
 * read-only.
 */
package com.evralio.doctorpublic.bean;

/**
 * 线下处方列表的一项（接口47的数组元素）
 */
public class PrescriptionListBean {

	/**
	 * 订单ID
	 */
	private long orderID = 0;

	/**
	 * 就诊日期
	 */
	private String planDate = null;

	public long getOrderID() {
		return orderID;
	}
	public String getPlanDate() {
		return planDate;
	}
}

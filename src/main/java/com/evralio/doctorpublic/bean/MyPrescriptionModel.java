/*
 * Carries one prescription tied to a member and an order, with its detail as free text, and
 * renders itself as Gson JSON.
 */
package com.evralio.doctorpublic.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Changing the fields
 * then stops previously serialized instances from being read.
 */
@SuppressWarnings("serial")
public class MyPrescriptionModel implements Serializable {

	private long prescriptionID;
	private String memberID;
	private long planDate;
	private String detail;
	private long orderID;
	public long getPrescriptionID() {
		return prescriptionID;
	}
	public void setPrescriptionID(long prescriptionID) {
		this.prescriptionID = prescriptionID;
	}
	public String getMemberID() {
		return memberID;
	}
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	public long getPlanDate() {
		return planDate;
	}
	public void setPlanDate(long planDate) {
		this.planDate = planDate;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public long getOrderID() {
		return orderID;
	}
	public void setOrderID(long order) {
		this.orderID = order;
	}
	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}

/*
 * A read-only page of prescriptions with no total count. data stays null unless filled.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 方案列表的一页（接口52、60的 data）
 */
public class MyPrescriptionBaseModel {

	/**
	 * 本页方案
	 */
	private List<MyPrescriptionModel> data = null;

	public List<MyPrescriptionModel> getData() {
		return data;
	}
}

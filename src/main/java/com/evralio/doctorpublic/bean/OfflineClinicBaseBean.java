/*
 * A read-only page of offline clinic cases with no count field. data is null unless filled.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 线下门诊病例的一页（接口57的 data）
 */
public class OfflineClinicBaseBean {

	/**
	 * 本页病例
	 */
	private List<OfflineClinic> data = null;

	public List<OfflineClinic> getData() {
		return data;
	}
}

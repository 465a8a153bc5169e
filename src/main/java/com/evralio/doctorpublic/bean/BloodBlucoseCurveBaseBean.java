/*
 * Holds the list of glucose records; getData returns null when none were set.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 血糖曲线数据（接口42的 data）
 */
public class BloodBlucoseCurveBaseBean {

	/**
	 * 血糖记录
	 */
	private List<BloodBlucoseCurveBean> data = null;

	public List<BloodBlucoseCurveBean> getData() {
		return data;
	}
}

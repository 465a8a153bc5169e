/*
 * Holds the list of blood pressure records; getData returns null when none were set.
 */
package com.evralio.doctorpublic.bean;

import java.util.List;

/**
 * 血压曲线数据（接口37的 data）
 */
public class BooldCurveBaseBean {

	/**
	 * 血压记录
	 */
	private List<BooldCurveBean> data = null;

	public List<BooldCurveBean> getData() {
		return data;
	}
}

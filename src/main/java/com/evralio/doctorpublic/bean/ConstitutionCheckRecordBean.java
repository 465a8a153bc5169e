package com.evralio.doctorpublic.bean;

import java.io.Serializable;

/**
 * 一条体质检测记录；作为 Intent 的 extra 传递，所以可序列化
 */
public class ConstitutionCheckRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 检测日期
	 */
	private String askDate = null;

	public String getAskDate() {
		return askDate;
	}
}

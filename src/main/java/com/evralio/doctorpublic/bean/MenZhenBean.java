/*
 * One clinic day, read-only. planDate is epoch milliseconds, and isFull carries the raw Y/N string
 * rather than a boolean.
 */
package com.evralio.doctorpublic.bean;

/**
 * 门诊日（接口66的数组元素）
 */
public class MenZhenBean {

	/**
	 * 门诊日期，毫秒
	 */
	private long planDate = 0;

	/**
	 * 是否约满 Y/N
	 */
	private String isFull = null;

	public long getPlanDate() {
		return planDate;
	}
	public String getIsFull() {
		return isFull;
	}
}

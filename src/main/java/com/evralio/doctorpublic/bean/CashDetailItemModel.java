/*
 * One income or expense row; the amounts and the confirmation time are strings rather than numbers
 * or dates, so callers must parse them, and either amount may be null.
 */
package com.evralio.doctorpublic.bean;

/**
 * 一条收入明细
 */
public class CashDetailItemModel {

	/**
	 * 确认时间 yyyy-MM-dd HH:mm:ss
	 */
	private String affirmtime = null;

	/**
	 * 类型：singleVideo单次视频预约、空串私人医生、vipvideo私人会员
	 */
	private String caption = null;

	/**
	 * 收入
	 */
	private String income = null;

	/**
	 * 支出
	 */
	private String expenditure = null;

	public String getAffirmtime() {
		return affirmtime;
	}
	public String getCaption() {
		return caption;
	}
	public String getIncome() {
		return income;
	}
	public String getExpenditure() {
		return expenditure;
	}
}

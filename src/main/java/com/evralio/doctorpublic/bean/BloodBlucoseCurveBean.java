/*
 * One glucose reading, with every field kept as a string, the value included, so callers must
 * parse it. The measuring period is a two-letter code, and the report date and time are stored
 * separately.
 */
package com.evralio.doctorpublic.bean;

/**
 * 血糖记录
 */
public class BloodBlucoseCurveBean {

	/**
	 * 血糖值
	 */
	private String bloodGlucose = null;

	/**
	 * 测量时段：ES早餐前、AB早餐后、BL午餐前、AL午餐后、BD晚餐前、AD晚餐后、BS睡前
	 */
	private String bloodBlucoseTime = null;

	/**
	 * 上报日期 yyyy-MM-dd
	 */
	private String reportDate = null;

	/**
	 * 上报时刻 HH:mm
	 */
	private String reportTime = null;

	public String getBloodGlucose() {
		return bloodGlucose;
	}
	public String getBloodBlucoseTime() {
		return bloodBlucoseTime;
	}
	public String getReportDate() {
		return reportDate;
	}
	public String getReportTime() {
		return reportTime;
	}
}

/*
 * Static date helpers that all use the device's default time zone. They convert milliseconds to
 * text, compute whole-year age and report whether a time falls on the current calendar day.
 */
package com.evralio.doctorpublic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具（设备默认时区）
 */
public class DateUtil {

	/**
	 * 给定时间是否在今天
	 * @param time 毫秒
	 */
	public static boolean isToady(Long time) {
		// time is unboxed from Long, so passing null throws NullPointerException.
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		// Comparing both year and day-of-year stops the same day number in a different year from
		// matching.
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 毫秒时间转日期文字 yyyy-MM-dd
	 * @param time 毫秒
	 */
	public static String getPOMDDate(Long time) {
		// A new formatter is built on each call, so concurrent callers share no state.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 按生日算周岁：今年的生日还没到就少算一岁
	 * @param birthday yyyy-MM-dd
	 */
	public static int getAge(String birthday) throws ParseException {
		Calendar birth = Calendar.getInstance();
		birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		Calendar now = Calendar.getInstance();
		// The year difference alone overcounts before this year's birthday. Someone born in June
		// and checked in March 34 years later gets 34, then drops to 33.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Both MONTH values are zero-based, so comparing them directly stays correct.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	/**
	 * 明天的日期文字，如 "5月2日"（预约列表里明天那一栏的标题）
	 */
	public static String isTodayStr() {
		Calendar tomorrow = Calendar.getInstance();
		// Adding one day rolls over month and year ends, so the last day of December becomes
		// January 1 of the next year.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("M月d日").format(tomorrow.getTime());
	}
}

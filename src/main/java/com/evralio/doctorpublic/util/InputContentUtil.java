/*
 * Static input checks that use whole-string regex matching. Both return false for null instead of
 * throwing.
 */
package com.evralio.doctorpublic.util;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class InputContentUtil {

	/** 大陆手机号：1开头的11位数字 */
	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	/** 只含字母与数字 */
	private static final Pattern LETTERS_DIGITS = Pattern.compile("[A-Za-z0-9]*");

	/**
	 * 是否为大陆手机号（1开头的11位数字）
	 */
	public static boolean phoneNumberFiltration(String number) {
		// matches() requires the whole string, so a country prefix, spaces or dashes make it fail.
		return number != null && PHONE.matcher(number).matches();
	}

	/**
	 * 是否只由字母与数字组成，不含特殊符号（长度由调用方另查）
	 */
	public static boolean stringFiltration(String str) {
		// The * quantifier accepts the empty string, so "" passes and callers must check length
		// separately.
		return str != null && LETTERS_DIGITS.matcher(str).matches();
	}
}

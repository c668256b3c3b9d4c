package com.fenvirex.util;

import java.util.regex.Pattern;

/**
 * 格式校验：邮箱、手机号。
 */
public class NumMatches {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 中国大陆手机号：1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * True for name@domain.tld; false for null.
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * True for 11 digits starting with 1, e.g. "13800138000"; false for null.
	 */
	public static boolean isPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}

package com.fenvirex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类：当前时间、格式转换、年龄、星座、时长等。
 * Times are "yyyy-MM-dd HH:mm:ss" and dates "yyyy-MM-dd" unless a pattern is given.
 */
public class DateUtil {
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/**
	 * 当前时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		return getDate(TIME_PATTERN);
	}

	/**
	 * 当前时间，按给定格式，如 "yyyy"、"-MM-dd HH:mm:ss"
	 */
	public static String getDate(String pattern) {
		return parseToString(new Date(), pattern);
	}

	/**
	 * 明天此时，yyyy-MM-dd HH:mm:ss（分页查询的起始时间）
	 */
	public static String geTtomorrowTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return parseToString(calendar.getTime(), TIME_PATTERN);
	}

	/**
	 * 当前毫秒数（用作文件名）
	 */
	public static long getMillisecond() {
		return System.currentTimeMillis();
	}

	/**
	 * Reads value with fromPattern and writes it with toPattern, e.g. ("1990-05-21",
	 * "yyyy-MM-dd", "MM") gives "05". A value that does not parse comes back unchanged.
	 */
	public static String strParesToStr(String value, String fromPattern, String toPattern) {
		try {
			return parseToString(parseToDate(value, fromPattern), toPattern);
		} catch (ParseException e) {
			e.printStackTrace();
			return value;
		}
	}

	public static Date parseToDate(String value, String pattern) throws ParseException {
		if (value == null) {
			throw new ParseException("null date", 0);
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
	}

	public static String parseToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss
	 */
	public static Date parseStrToDate(String value) throws ParseException {
		return parseToDate(value, TIME_PATTERN);
	}

	/**
	 * Reads a yyyy-MM-dd HH:mm:ss time (or a yyyy-MM-dd date) and writes it with pattern. A
	 * value that does not parse comes back unchanged.
	 */
	public static String parseDateToStr(String value, String pattern) {
		try {
			return parseToString(parseStrToDate(value), pattern);
		} catch (ParseException e) {
			return strParesToStr(value, DATE_PATTERN, pattern);
		}
	}

	/**
	 * Display text of a time read with pattern: "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" in the
	 * current year, "yyyy-MM-dd HH:mm" otherwise. A value that does not parse comes back
	 * unchanged.
	 */
	public static String getTime(String value, String pattern) {
		Date date;
		try {
			date = parseToDate(value, pattern);
		} catch (ParseException e) {
			return value;
		}
		Calendar time = Calendar.getInstance();
		time.setTime(date);
		Calendar now = Calendar.getInstance();
		String clock = parseToString(date, "HH:mm");
		if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return "今天 " + clock;
			} else if (days == 1) {
				return "昨天 " + clock;
			}
			return parseToString(date, "MM-dd HH:mm");
		}
		return parseToString(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * True when both times (yyyy-MM-dd HH:mm:ss) fall on the same day: the later one then needs
	 * no time label of its own, and a mood collected today counts as done. False when either is
	 * null or shorter than a date.
	 */
	public static boolean compareTime(String time1, String time2) {
		if (time1 == null || time2 == null || time1.length() < 10 || time2.length() < 10) {
			return false;
		}
		return time1.substring(0, 10).equals(time2.substring(0, 10));
	}

	/**
	 * Age in whole years on today's date, as "n岁". month is 0-based as in Calendar.MONTH.
	 */
	public static String getAge(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH);
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		if (age < 0) {
			age = 0;
		}
		return age + "岁";
	}

	/**
	 * Same as getAge for a 1-based month as written in a yyyy-MM-dd date.
	 */
	public static String reverseDisplayAge(int year, int month, int day) {
		return getAge(year, month - 1, day);
	}

	/**
	 * The Chinese name of the sign for a 1-based month and a day, as listed in
	 * ConstellationUtil.constellationNames (e.g. 3, 21 gives "白羊座").
	 */
	public static String getConstellation(int month, int day) {
		// 每月中换星座的日子，及该日之前的星座（从1月的摩羯座起）
		int[] startDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		String[] names = ConstellationUtil.constellationNames;
		// names从白羊座（3月21日起）开始，1月上旬为摩羯座（下标9）
		int index = (month + 9) % 12;
		if (day < startDays[(month + 11) % 12]) {
			index = (index + 11) % 12;
		}
		return names[index];
	}

	/**
	 * 秒数转为 mm:ss，如 "125" 得 "02:05"。A value that is not a number comes back unchanged.
	 */
	public static String setTime(String seconds) {
		int total;
		try {
			total = (int) Double.parseDouble(seconds.trim());
		} catch (Exception e) {
			return seconds;
		}
		return padZero(total / 60) + ":" + padZero(total % 60);
	}

	/**
	 * 补足两位，如 5 得 "05"
	 */
	public static String padZero(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}

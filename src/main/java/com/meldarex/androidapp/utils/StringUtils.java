/*
 * Static text helpers: an emptiness check, int parsing with a fallback, millisecond timestamps as
 * dates, and relative times for a pull-to-refresh label. Dates use SimpleDateFormat with the
 * default locale and time zone.
 */
package com.meldarex.androidapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	
	private final static long MINUTE = 60 * 1000;
	private final static long HOUR = 60 * MINUTE;
	private final static long DAY = 24 * HOUR;
	
	/**
	 * null 或长度为 0 的字符串为空
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
	
	/**
	 * 字符串转整数，不是数字（包括 null）时返回 defValue
	 */
	public static int toInt(String str, int defValue) {
		try {
			// parseInt throws NumberFormatException for null as well as for text such as " 12", so
			// both fall back to defValue.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return defValue;
	}
	
	/**
	 * 把毫秒时间戳的字符串格式化为 yyyy-MM-dd；不是数字时原样返回
	 */
	public static String toStrDate(String date) {
		try {
			long time = Long.parseLong(date);
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		} catch (NumberFormatException e) {
		}
		return date;
	}
	
	/**
	 * 以友好的方式显示时间：刚刚、N分钟前、N小时前、N天前，30天以上显示 yyyy-MM-dd
	 * @param time 毫秒时间戳
	 */
	public static String friendly_time(long time) {
		// Each unit uses integer division: 59 seconds give 刚刚, 90 minutes give "1小时前", and a
		// difference of exactly 30 days or more falls through to the date.
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			// 未来的时间也算刚刚
			return "刚刚";
		} else if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		} else if (diff < DAY) {
			return (diff / HOUR) + "小时前";
		} else if (diff < 30 * DAY) {
			return (diff / DAY) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
	
	/**
	 * 下拉刷新显示的上次刷新时间，例如 "上次刷新时间:5分钟前"
	 */
	public static String getFriendlyRefTime(long time) {
		return "上次刷新时间:" + friendly_time(time);
	}
}

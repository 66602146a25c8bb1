/*
 * Shared keys, command codes and mutable device state for the scale, cycle and skip-rope code,
 * plus static helpers. The helpers rebuild integers from little-endian bytes, format seconds as
 * mm:ss, group digits with commas, and do calendar arithmetic on yyyy-MM-dd strings. A mode number
 * picks the calendar step: 1 none, 2 a day, 3 a week, 4 a month, 5 a year. The before/after movers
 * and isBefore share that numbering.
 */
package com_.bowerusa.spark.everlastSmartFit;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ConstantsHelper {

	public static final String SPF_AppName = "spark_xdoria";

	/**
	 * Not final, so other code may change these at run time.
	 */
	public static int DayCellSize = 100;
	public static int DayHeaderHeight = 48;
	public static int DayHeaderFontSize = 30;
	/**
	 * Index 0 is Sunday, so getDayWeek(d) - 1 indexes a date's name.
	 */
	public static final String[] Calendar_WeekNames = { "Sun", "Mon", "Tue",
			"Wed", "Thu", "Fri", "Sat" };

	public static int chartTopMargin = 0;
	public static int chartTextSize = 23;
	public static int slipPageIndex = 1;

	public static final String TO_SET_STR = "com.spark.xdoria.page.toset;";
	public static final int HOME_TO_SET = 1;
	public static final int SCALE_TO_SET = 2;
	public static final int CYCLE_TO_SET = 3;
	public static final int SKIP_ROPE_TO_SET = 4;

	/**
	 * The scale, cycle and skip rope share these three values; only the skip rope has a set-target
	 * code.
	 */
	public static final int SCALE_RESET_TIME = 0x31;
	public static final int SCALE_CLEAR_MEMORY = 0x33;
	public static final int SCALE_DATA_REQUEST = 0x34;
	public static final int CYCLE_RESET_TIME = 0x31;
	public static final int CYCLE_CLEAR_MEMORY = 0x33;
	public static final int CYCLE_DATA_REQUEST = 0x34;

	public static final int SR_RESET_TIME = 0x31;
	public static final int SR_CLEAR_MEMORY = 0x33;
	public static final int SR_DATA_REQUEST = 0x34;
	public static final int SR_SET_TARGET = 0x35;
	
	public static final String SCALE_NAME = "com.spark.xdoria.scale.connection.name";
	public static final String SCALE_ADDRESS = "com.spark.xdoria.scale.connection.address";
	public static final String CYCLE_NAME = "com.spark.xdoria.cycle.connection.name";
	public static final String CYCLE_ADDRESS = "com.spark.xdoria.cycle.connection.address";
	public static final String SR_NAME = "com.spark.xdoria.skipRope.connection.name";
	public static final String SR_ADDRESS = "com.spark.xdoria.skipRope.connection.address";

	public static final String SR_TARGET_INDEX = "com.spark.xdoria.skipRope.index";
	public static final String SR_TARGET_VALUE = "com.spark.xdoria.skipRope.value";

	public static final String USER_NAME = "com.spark.xdoria.profile_username";
	
	/**
	 * Per-device state for the skip rope, cycle and scale, starting with a null name and address,
	 * the scan flag false and the not-created flag true.
	 */
	public static String SRdeviceName = null;
	public static String SRdeviceAddress = null;
	public static boolean isScanActivityStart = false;
	/**
	 * Gives one decimal digit and at least one integer digit, so 3 becomes 3.0.
	 */
	public static DecimalFormat df0_0 = new DecimalFormat("#0.0");
	public static boolean isSR_NotCreat = true;

	public static String CYCLE_deviceName = null;
	public static String CYCLE_deviceAddress = null;
	public static boolean CYCLE_isScanActivityStart = false;
	public static boolean isCycle_NotCreat = true;

	public static String SCALE_deviceName = null;
	public static String SCALE_deviceAddress = null;
	public static boolean SCALE_isScanActivityStart = false;
	public static boolean isScale_NotCreat = true;

	/**
	 * Joins two bytes little-endian via hex text: t1 0x05 and t2 0x01 give "105", which is 261.
	 * Inputs should be 0 to 255.
	 */
	public static int combine2placesToInt(int t1, int t2) {
		String temp1 = Integer.toHexString(t1);
		if (temp1.length() == 1) {
			temp1 = "0" + temp1;
		}

		StringBuilder bufferTemp = new StringBuilder(Integer.toHexString(t2));
		bufferTemp.append(temp1);
		return Integer.valueOf(bufferTemp.toString(), 16);
	}

	/**
	 * t1 is the lowest byte, so 0x78, 0x56, 0x34, 0x12 give 0x12345678. A t4 of 0x80 or more
	 * exceeds Integer.MAX_VALUE and throws NumberFormatException.
	 */
	public static int combine4placesToInt(int t1, int t2, int t3, int t4) {
		String temp1, temp2, temp3, temp4;
		temp1 = get00combine(t1);
		temp2 = get00combine(t2);
		temp3 = get00combine(t3);
		temp4 = get00combine(t4);
		StringBuilder bufferTemp = new StringBuilder(temp4);
		bufferTemp.append(temp3);
		bufferTemp.append(temp2);
		bufferTemp.append(temp1);
		return Integer.valueOf(bufferTemp.toString(), 16);
	}

	/**
	 * Turns seconds into mm:ss with padding: 9 gives 00:09 and 75 gives 01:15. Minutes are not
	 * wrapped into hours, so 3725 gives 62:05.
	 */
	public static String transFormTime(int c) {
		String timeStr = "";
		if (c < 60) {
			if (c >= 10) {
				timeStr = "00:";
				timeStr = timeStr + c;
			} else {
				timeStr = "00:0";
				timeStr = timeStr + c;
			}
		} else {
			int temp1, temp2;
			temp1 = c / 60;
			temp2 = c % 60;
			if (temp1 >= 10) {
				if (temp2 >= 10) {
					timeStr = temp1 + ":";
					timeStr = timeStr + temp2;
				} else {
					timeStr = temp1 + ":0";
					timeStr = timeStr + temp2;
				}
			} else {
				if (temp2 >= 10) {
					timeStr = "0" + temp1 + ":";
					timeStr = timeStr + temp2;
				} else {
					timeStr = "0" + temp1 + ":0";
					timeStr = timeStr + temp2;
				}
			}
		}
		return timeStr;
	}

	/**
	 * Pads to at least two lowercase hex digits: 10 gives 0a, while 300 stays 12c.
	 */
	public static String get00combine(int a) {
		String sTemp;
		if ((Integer.toHexString(a).length()) == 0) {
			sTemp = "00";
		} else if ((Integer.toHexString(a).length()) == 1) {
			sTemp = "0" + Integer.toHexString(a);
		} else {
			sTemp = Integer.toHexString(a);
		}
		return sTemp;
	}

	/**
	 * Mode 3 takes seven single-day steps back. Modes 4 and 5 return the 1st of the previous month
	 * or 1 January of the previous year. Empty input gives null; an unknown mode, or a failed
	 * month or year step, gives an empty string.
	 */
	public static String controlGetBeforeTheDateByMode(String d, int model) {
		String result = "";
		if (d.equals("")) {
			return null;
		}
		switch (model) {
		case 1:
			result = d;
			break;
		case 2:
			result = getSpecifiedDayBefore(d);
			break;
		case 3:
			for (int i = 0; i < 7; i++) {
				d = getSpecifiedDayBefore(d);
			}
			result = d;
			break;
		case 4:

			try {
				result = getLastOrNextMonth(d, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				result = getLastOrNextYear(d, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return result;
	}

	/**
	 * Forward twin of controlGetBeforeTheDateByMode, with the same null and empty-string results.
	 * Mode 4 drops the day, so any day of a month gives the 1st of the next month.
	 */
	public static String controlGetAfterTheDateByMode(String d, int model) {
		String result = "";
		if (d.equals("")) {
			return null;
		}
		switch (model) {
		case 1:
			result = d;
			break;
		case 2:
			result = getSpecifiedDayAfter(d);
			break;
		case 3:
			for (int i = 0; i < 7; i++) {
				d = getSpecifiedDayAfter(d);
			}
			result = d;
			break;
		case 4:

			try {
				result = getLastOrNextMonth(d, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 5:
			try {
				result = getLastOrNextYear(d, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return result;
	}

	/**
	 * Mode 1 and any unknown mode give false. Modes 2, 4 and 5 ask whether before falls in an
	 * earlier day, month or year; mode 3 asks whether after is at least seven days later.
	 */
	public static boolean isBefore(String before, String after, int model) {
		boolean result = false;
		switch (model) {
		case 1:
			break;
		case 2:
			result = isBeforeTheDay(before, after);
			break;
		case 3:
			result = isBeforeTheWeek(before, after);
			break;
		case 4:
			result = isBeforeTheMonth(before, after);
			break;
		case 5:
			result = isBeforeTheYear(before, after);
			break;

		}
		return result;
	}

	/**
	 * Compares only the text before the first dash; equal years give false.
	 */
	private static boolean isBeforeTheYear(String before, String after) {
		String[] da = before.split("-");
		int start = Integer.parseInt(da[0]);
		String[] da2 = after.split("-");
		int end = Integer.parseInt(da2[0]);
		if (start < end)
			return true;
		return false;
	}

	/**
	 * The year and two-digit month texts join into year times 100 plus month, which keeps calendar
	 * order. Unlike isBeforeTheMonth, the same month gives true.
	 */
	public static boolean isBeforeTheMonthPage2Year(String before, String after) {
		String[] da1 = before.split("-");
		int start = Integer.parseInt(da1[0] + da1[1]);

		String[] da2 = after.split("-");
		int end = Integer.parseInt(da2[0] + da2[1]);

		if (start <= end)
			return true;
		return false;

	}

	private static boolean isBeforeTheMonth(String before, String after) {
		String[] da1 = before.split("-");
		int start = Integer.parseInt(da1[0] + da1[1]);

		String[] da2 = after.split("-");
		int end = Integer.parseInt(da2[0] + da2[1]);

		if (start < end)
			return true;
		return false;
	}

	public static int getTheMonthHaveDay(String key) {
		Calendar cal = Calendar.getInstance();
		// From the 1st, so that today's day of the month cannot roll a short month into the next.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// The key must start with yyyy-MM. Calendar months count from 0, so 02 sets February,
		// giving a maximum of 28 or 29.
		cal.set(Calendar.YEAR, Integer.parseInt(key.substring(0, 4)));
		cal.set(Calendar.MONTH, Integer.parseInt(key.substring(5, 7)) - 1);
		int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return maxDayOfMonth;
	}

	/**
	 * Strict, so the same day gives false. A string that fails to parse leaves its Calendar at the
	 * current moment.
	 */
	public static boolean isBeforeTheDay(String s1, String s2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			c1.setTime(df.parse(s1));
			c2.setTime(df.parse(s2));
		} catch (ParseException e) {
			System.err.println("format error!");
		}

		int result = c1.compareTo(c2);

		if (result != 0 && result < 0)

		{
			return true;
		} else {

			return false;
		}
	}

	/**
	 * A parse failure leaves day at 0, and any gap under seven days, including a negative one,
	 * gives false.
	 */
	private static boolean isBeforeTheWeek(String before, String after) {
		boolean result = false;
		int day = 0;

		try {
			day = getTwoDateSpace(before, after);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (day >= 7) {
			result = true;
		}
		if (day < 7) {
			result = false;
		}

		return result;
	}

	private static int getTwoDateSpace(String starttime, String endtime)
			throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// In UTC every day is 24 hours long, so a daylight-saving change takes no hour off.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = df.parse(starttime);
		Date end = df.parse(endtime);
		// Both dates are midnight UTC, so this is an exact day count, negative when endtime is
		// earlier.
		long day = (end.getTime() - now.getTime()) / (24 * 60 * 60 * 1000);
		return (int) day;
	}

	public static String getSpecifiedDayAfter(String specifiedDay) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// The lenient Calendar carries over, so a month's last day becomes the next month's 1st,
		// and 31 December becomes the next 1 January.
		c.set(Calendar.DATE, day + 1);

		String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		return dayAfter;
	}

	private static String getLastOrNextYear(String date, int addYear)
			throws Exception {
		try {
			// Input shorter than seven characters throws here; the catch prints it and rethrows it
			// as a plain Exception.
			String dateString = date.substring(0, 7);// 0-7
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			// The yyyy pattern reads the leading year digits and parse ignores the rest, so the
			// result is 1 January of that year plus addYear.
			Date sourceDate = sdf.parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(sourceDate);
			cal.add(Calendar.YEAR, addYear);

			cal.add(Calendar.MONTH, 0);
			cal.add(Calendar.DATE, 0);

			SimpleDateFormat returnSdf = new SimpleDateFormat("yyyy");

			// 返回处理后的日期(格式为yyyy-01-01)
			String dateTmp = returnSdf.format(cal.getTime()) + "-" + "01"
					+ "-01";

			return dateTmp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	private static String getLastOrNextMonth(String date, int addMonth)
			throws Exception {
		try {
			String dateString = date.substring(0, 7);// 0-7
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			Date sourceDate = sdf.parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(sourceDate);

											
			cal.add(Calendar.YEAR, 0);

			// Calendar carries into the year, so January with -1 gives December of the previous
			// year; the day is then replaced by 01.
			cal.add(Calendar.MONTH, addMonth);
			cal.add(Calendar.DATE, 0);

		
			SimpleDateFormat returnSdf = new SimpleDateFormat("yyyy-MM");

			// 返回处理后的日期(格式为yyyy-MM-01)
			String dateTmp = returnSdf.format(cal.getTime()) + "-01";

			return dateTmp;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * The list needs at least five elements: the day at 2, the month at 3, and a two-digit year at
	 * 4 that gets a 20 prefix.
	 */
	public static String getTheDate(ArrayList<Integer> startDateTimeIntList) {
		String year = "20" + startDateTimeIntList.get(4);
		String month = get00String(startDateTimeIntList.get(3));
		String day = get00String(startDateTimeIntList.get(2));
		String date = year + "-" + month + "-" + day;
		return date;
	}

	/**
	 * 7 gives 07; values of ten or more are left unchanged.
	 */
	public static String get00String(int i) {
		String s;
		if (i < 10) {
			s = ("0" + i);
		} else {
			s = ("" + i);
		}
		return s;
	}

	public static String getTodayDate() {
		Calendar calender = Calendar.getInstance();
		String year = "" + calender.get(Calendar.YEAR);
		// Calendar months count from 0, hence the + 1; the result matches getToday's.
		String month = get00String((calender.get(Calendar.MONTH) + 1));
		String day = get00String(calender.get(Calendar.DATE));
		String today = year + "-" + month + "-" + day;
		return today;
	}

	public static String getToday() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date();
		String date = df.format(dt);
		return date;
	}

	// 返回该日期所在周的星期日日期
	public static String getSunDay(String date) {

		int whatday = getDayWeek(date);
		String qian = date;
		String sunday = date;
		List<String> weeklist = new ArrayList<String>();
		// Runs whatday passes (1 for Sunday up to 7 for Saturday), keeping the date from before
		// each step back. A Wednesday (4) ends 3 days back on Sunday, and a Sunday is returned as
		// is.
		for (int i = whatday; i > 0; i--) {

			weeklist.add(qian);
			sunday = qian;
			qian = getSpecifiedDayBefore(qian);
		}

		return sunday;

	}

	/**
	 * 功能：根据一个日期，返回是星期几（1为星期日，7为星期六）
	 * 
	 * @param date
	 * @return
	 */

	public static int getDayWeek(String date) {

		int week = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {

			e.printStackTrace();

		}
		// On a parse failure the Calendar keeps the current moment, so today's weekday is
		// returned.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			week = 1;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			week = 2;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			week = 3;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			week = 4;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			week = 5;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			week = 6;
		} else if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			week = 7;
		}

		return week;

	}

	public static String getSpecifiedDayBefore(String specifiedDay) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// The 1st of a month rolls back to the previous month's last day. Modes 2 and 3 and
		// getSunDay step through this.
		c.set(Calendar.DATE, day - 1);

		String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		return dayBefore;
	}

	public static String getSpecifiedDay(String specifiedDay, int gap) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.setTime(date);
		int day = c.get(Calendar.DATE);
		// gap may be negative, so -7 matches seven calls to getSpecifiedDayBefore.
		c.set(Calendar.DATE, day + gap);

		String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		return dayBefore;
	}

	public static String addComma(String str) {
		// Groups the reversed text in threes and reverses it back: 1234567 becomes 765,432,1 and
		// returns as 1,234,567. Empty input returns empty.
		String s = new StringBuilder(str).reverse().toString();
		String strTemp = "";
		for (int i = 0; i < s.length(); i++) {
			if (i * 3 + 3 > s.length()) {
				strTemp += s.substring(i * 3, s.length());
				break;
			}
			strTemp += s.substring(i * 3, i * 3 + 3) + ",";
		}
		// A length that is a multiple of three leaves a trailing comma, as 123456 yields 654,321,
		// so it is cut here.
		if (strTemp.endsWith(",")) {
			strTemp = strTemp.substring(0, strTemp.length() - 1);
		}
		String resultStr = new StringBuilder(strTemp).reverse().toString();
		return resultStr;
	}

}

/*
 * Parses loosely formatted date and time values into java.util.Date. toDateTime turns separators,
 * spaces and Chinese date characters into dots, and strips AM/PM into two static flags. It then
 * takes the ISO 8601 path when a T remains, or the plain path otherwise. Both paths cut the pieces
 * into year, month, day, hour, minute and second with splitDateFields, and buildDate applies the
 * AM/PM flags, checks ranges and builds the date. Because buildDate later reads these flags as
 * shared static state, toDateTime is synchronized.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.iobjects.processes.utils.StringUtils;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DateConvertUtils {
	// 是否是下午
	private static boolean isPm = false;
	// 是否是上午
	private static boolean isAm = false;

	private static final Pattern digitsPattern = Pattern.compile("[0-9]*");

	// 每一个时间部分，最大显示的字符长度
	private static final int[] maxFieldWidths = new int[] { 4, 2, 2, 2, 2, 2 };
	// 每一个时间部分，最小显示的字符长度
	private static final int[] minFieldWidths = new int[] { 0, 2, 2, 2, 2, 2 };


	/**
	 * A null input yields the current time, a Date is returned as is, and the text null yields
	 * null; input left with no digit pieces ends in a ParseException.
	 */
	public static synchronized Date toDateTime(Object src) throws ParseException {
		if (null == src) {
			return new Date();
		}

		if (src instanceof Date) {
			return (Date) src;
		}

		if ("null".equals(src.toString())) { //$NON-NLS-1$
			return null;
		}

		String dataSrc = src.toString().trim().replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		// 记录是否为下午，小时数在构造日期时再根据该标记进行转换
		isPm = dataSrc.toUpperCase().contains("PM"); //$NON-NLS-1$
		isAm = !isPm && dataSrc.toUpperCase().contains("AM"); //$NON-NLS-1$
		dataSrc = dataSrc.toUpperCase().replace("PM", "").replace("AM", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dataSrc = dataSrc.replace("/", ".").replace("-", ".").replace(":", "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// 逗号也有可能是日期里面分割使用的
		dataSrc = dataSrc.replace(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
		// 去除空格，有可能分割后的日期数据两边都有空格
		dataSrc = dataSrc.replace(" ", "."); //$NON-NLS-1$ //$NON-NLS-2$
		// 日期数据中包含中文时间要素，将其使用日期分割符代替
		dataSrc = dataSrc.replaceAll("[年月日时分秒]", "."); //$NON-NLS-1$ //$NON-NLS-2$
		// 去除开始与中结尾可能存在的符号
		dataSrc = dataSrc.replaceAll("^[^0-9.T]+|[^0-9.T]+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// 兼容保存一串数字类型的情况
		final String[] strDates = Arrays.stream(dataSrc.split("\\.")).filter(c -> !StringUtils.isNullOrEmpty(c))//$NON-NLS-1$
				.collect(Collectors.toList()).toArray(new String[0]);

		// 特殊情况，字符串日期数据包含 T，按照 ISO8601 时间格式准则进行解析
		if (dataSrc.contains("T")) { //$NON-NLS-1$
			// ISO8601 使用 T 对年月日 和 时分秒进行分割
			return toDateIso8601(dataSrc);
		} else {
			return toDateNormal(strDates);
		}

	}

	private static Date toDateNormal(String[] strDates) throws ParseException {
		Date result = null;
		if (strDates.length == 0) {
			throw new ParseException("", 0); //$NON-NLS-1$
		}
		// 如果首元素的长度大于等于 4 ，说明首元素是年份
		if (strDates[0].length() >= 4) {
			int[] dateTime = splitDateFields(strDates, maxFieldWidths);
			result = buildDate(dateTime);
		} else {
			// 如果单元素长度为4,表示年份。因为，1234，这种需要结合上下文才能明确的日期，一般也不会单独使用。
			if (strDates.length > 2 && strDates[2].length() == 4) {
				// The pieces are rotated to year, first, second; for example, 12/25/2023 becomes
				// 2023, 12, 25.
				String temp = strDates[2];
				strDates[2] = strDates[0];
				strDates[0] = temp;

				temp = strDates[1];
				strDates[1] = strDates[2];
				strDates[2] = temp;

				int[] dateTime = splitDateFields(strDates, maxFieldWidths);
				result = buildDate(dateTime);
			} else {
				int[] dateTime = splitDateFields(strDates, maxFieldWidths);
				result = buildDate(dateTime);
			}

		}
		return result;
	}

	private static Date toDateIso8601(String fullStr) throws ParseException {
		String[] tSplit = fullStr.split("T"); //$NON-NLS-1$
		String[] strDateTimes = Arrays.stream(fullStr.replace("T", ".").split("\\.")).filter(c -> !StringUtils.isNullOrEmpty(c))//$NON-NLS-1$
				.collect(Collectors.toList()).toArray(new String[0]);
		// 首数据
		String firStr = tSplit[0].replace(".", "");//$NON-NLS-1$  //$NON-NLS-2$
		// A date part of at most four digits is read as a bare year when above 1231 (month and day
		// default to 1), and otherwise as month and day in the current year. Longer date parts,
		// such as 2023-05-12T10:30:00, are joined into 20230512103000 and parsed by toDateNormal.
		if (firStr.length() <= 4) {
			// 如果小于等于年份的位数，使用默认值补充缺失的内容
			int integer = Integer.parseInt(firStr);
			// 小于等于1231说明是月日情况，否则说明是年份
			if (integer > 1231) {
				int[] dateTime = splitDateFields(strDateTimes, new int[] { 4, 0, 0, 2, 2, 2 });
				return buildDate(dateTime);
			} else {
				int[] dateTime = splitDateFields(strDateTimes, minFieldWidths);
				return buildDate(dateTime);
			}

		} else {
			// 如果大于年份的位数，将各部分合并后按普通格式解析
			String[] newDateTimes = { String.join("", strDateTimes) }; //$NON-NLS-1$
			return toDateNormal(newDateTimes);
		}
	}

	/**
	 * Walks the pieces left to right, taking up to fieldWidths[k] characters per field and moving
	 * to the next piece when one is used up. A width of 0 skips that field and keeps its default
	 * (current year, 1, 1, 0, 0, 0). Running out of pieces returns what has been filled so far,
	 * while a piece containing a non-digit throws.
	 */
	private static int[] splitDateFields(String[] strDates, int[] fieldWidths) throws ParseException {
		boolean defaultShortea = false;
		if (strDates.length == 1) {
			defaultShortea = true;
		}
		int[] datetimes = { LocalDate.now().getYear(), 1, 1, 0, 0, 0 };
		Pattern notDigit = Pattern.compile("[^0-9]");//$NON-NLS-1$

		// 字符数组下标
		int i = 0;
		// 时间字符串下标
		int j = 0;
		// 代表每一个时间部分的长度，年月日时分秒
		for (int k = 0; k < datetimes.length; k++) {

			// 当前字符串已截取完，转到下一个字符串
			if (j == strDates[i].length()) {
				i++;
				j = 0;
			}

			if (fieldWidths[k] != 0) {
				// 是否存在时间字符串
				if (i >= strDates.length) {
					return datetimes;
				}
				// 是否包含非数字字符
				if (notDigit.matcher(strDates[i]).find()) {
					throw new ParseException("", 0); //$NON-NLS-1$
				}

				// 如果是年，表示为4位数字或纯文本 不满足条件抛出异常 1、从0开始分割长度未超出总长度 2、文本只能不大于maxWidth
				if (fieldWidths[k] == 4 && ((j + fieldWidths[k] > strDates[i].length()) || (strDates[i].length() > 4 && !defaultShortea))) {
					// Thrown when the year does not fit in its piece, or when a piece longer than
					// four characters appears in input of more than one piece.
					throw new ParseException("", 0); //$NON-NLS-1$
				}

				// 截取对应的时间字符串
				int end = Math.min(j + fieldWidths[k], strDates[i].length());
				String sub = strDates[i].substring(j, end);
				if (!matchesDigits(sub)) {
					return datetimes;
				}
				// In a single run, a month above 12 takes only one digit, so 2023131 reads as
				// 2023, 1, 31; a day above the month's length is shortened the same way.
				if (Integer.parseInt(sub) > 12 && k == 1 && defaultShortea) {
					end = end - 1;
				}
				// 如果是日，判断是否超出天数最大值
				if (k == 2) {
					int daysInMonth = daysInMonth(datetimes[k - 2], datetimes[k - 1]);
					int day = Integer.parseInt(strDates[i].substring(j, end));
					if (day > daysInMonth && defaultShortea) {
						end = end - 1;
					}
				}
				datetimes[k] = Integer.parseInt(strDates[i].substring(j, end));
				j = end;
			}
		}
		return datetimes;

	}

	/**
	 * 字符串是否全数字
	 *
	 * @param str
	 *            需要判断的字符串
	 * @return 全为数字时返回 true
	 */
	private static boolean matchesDigits(String str) {
		return digitsPattern.matcher(str).matches();
	}

	/**
	 * Rolling day 1 back by one wraps within the same month to its last day; for example, February
	 * 2024 gives 29.
	 */
	private static int daysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.roll(Calendar.DATE, -1);
		return calendar.get(Calendar.DATE);
	}

	/**
	 * 根据日期部分构造日期对象
	 *
	 * @param dateTimes
	 *            年、月、日、时、分、秒
	 * @return 构造的日期对象
	 * @throws ParseException
	 *             日期部分超出有效范围时抛出
	 */
	private static Date buildDate(int[] dateTimes) throws ParseException {
		int[] maxMm = new int[] { 0, 12, 31, 23, 59, 59 };
		int[] mixMm = new int[] { 0, 1, 1, 0, 0, 0 };
		// 更新月份可以获取的天数
		if (dateTimes.length > 2) {
			maxMm[2] = daysInMonth(dateTimes[0], dateTimes[1]);
		}
		// 如果有pm且小时小于12，转换为24小时制
		if (isPm && dateTimes[3] < 12) {
			// 12 PM stays 12, 1 PM becomes 13, and 12 AM becomes 0.
			dateTimes[3] += 12;
		} else if (isAm && dateTimes[3] == 12) {
			dateTimes[3] = 0;
		}

		// Index 0 is skipped, so the year is not range-checked.
		for (int i = 1; i < maxMm.length; i++) {
			if (dateTimes[i] > maxMm[i] || dateTimes[i] < mixMm[i]) {
				throw new ParseException("", 0); //$NON-NLS-1$
			}
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);// 设置毫秒为0，排除毫秒的干扰
		// Calendar months are zero-based, hence the minus one.
		calendar.set(dateTimes[0], dateTimes[1] - 1, dateTimes[2], dateTimes[3], dateTimes[4], dateTimes[5]);
		return calendar.getTime();
	}

}

/*
 * Time helpers on two APIs. The Calendar methods work on epoch milliseconds in the JVM default
 * time zone: they round forward to the start of a day, month or hour, or measure the gap to the
 * next month. The java.time methods expand an inclusive range into formatted month, day or hour
 * labels. Each string overload parses with the same public formatter its labels are formatted
 * with, so labels can be fed back in.
 */
package com.torrerio.iportal.web.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TimeUtil {

	/**
	 * 86,400,000 and 3,600,000 milliseconds; both int products fit in int before widening to long.
	 */
	public static final long DAY_TIME = 24 * 60 * 60 * 1000;
	public static final long HOUR_TIME = 60 * 60 * 1000;
	private TimeUtil() {
	}

	/**
	 * @param currentMillis
	 * 当前时间
	 * @param delta
	 * 距离当前时间的天数
	 * @return 未来的一天零点时刻 The Y m d 0:0:0.000
	 */
	public static long getNextDaysZeroTime(long currentMillis, int delta) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(currentMillis);
		int dayOfYear = currentTime.get(Calendar.DAY_OF_YEAR);
		int year = currentTime.get(Calendar.YEAR);

		// Day-of-year overflow is carried into later years, re-reading each year's length so leap
		// years count 366. For example, day 364 of a 365-day year plus 5 gives 369, which becomes
		// day 4 of the next year. The loop only carries forward, so a negative delta is left to
		// the Calendar's lenient normalisation.
		int maxDays = currentTime.getActualMaximum(Calendar.DAY_OF_YEAR);
		dayOfYear += delta;

		while (dayOfYear > maxDays) {
			dayOfYear -= maxDays;
			year++;
			currentTime.set(Calendar.YEAR, year);

			maxDays = currentTime.getActualMaximum(Calendar.DAY_OF_YEAR);
		}

		currentTime.set(Calendar.DAY_OF_YEAR, dayOfYear);

		clearTimeFields(currentTime);
		return currentTime.getTimeInMillis();
	}

	/**
	 * @param currentMillis
	 * 当前时间
	 * @param delta
	 * 距离当前时间的几个月后
	 * @return 未来的一个月第一天零点时刻 The Y m 1 0:0:0.000
	 */
	public static long getNextMonthsZeroTime(long currentMillis, int delta) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(currentMillis);
		int month = currentTime.get(Calendar.MONTH);
		int year = currentTime.get(Calendar.YEAR);

		month += delta;

		// Months are zero-based. Month 10 plus 3 gives 13, carried to month 1 of the next year,
		// and the result is then set to day 1 at midnight.
		while (month > 11) {
			month -= 12;
			year++;
		}

		currentTime.set(Calendar.YEAR, year);
		currentTime.set(Calendar.MONTH, month);
		currentTime.set(Calendar.DAY_OF_MONTH, 1);
		clearTimeFields(currentTime);
		return currentTime.getTimeInMillis();
	}

	/**
	 * @param currentMillis
	 * 当前时间
	 * @param delta
	 * 距离当前时间的几个小时
	 * @return 未来的一个小时的起点 The Y m d HH:0:00.000
	 */
	public static long getNextHoursZeroTime(long currentMillis,int delta) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(currentMillis);
		// Truncates to the current hour, then adds delta whole hours as milliseconds; 10:45:30
		// with delta 2 gives 12:00:00.000.
		currentTime.set(Calendar.MINUTE, 0);
		currentTime.set(Calendar.SECOND, 0);
		currentTime.set(Calendar.MILLISECOND, 0);
		return currentTime.getTimeInMillis() + HOUR_TIME * delta;
	}


	/**
	 * Sets the time to midnight of the calendar's current day. The day and month methods call it
	 * after setting their date fields.
	 */
	private static void clearTimeFields(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static Calendar getCalendarByTime(long timeMills) {
		Calendar currentTime = Calendar.getInstance();
		currentTime.setTimeInMillis(timeMills);

		return currentTime;
	}
	public static String getDateDescriptionByTime(long timeMills) {
		Calendar currentTime = getCalendarByTime(timeMills);

		int year = currentTime.get(Calendar.YEAR);
		// Adds 1 because Calendar months are zero-based. No field is zero-padded, so minute 7
		// prints as 7.
		int month = currentTime.get(Calendar.MONTH) + 1;
		int date = currentTime.get(Calendar.DATE);
		int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		int minute = currentTime.get(Calendar.MINUTE);
		int seconds = currentTime.get(Calendar.SECOND);

		return year + "/" + month + "/" + date + " " + hour + ":" + minute + ":" + seconds;
	}

	/**
	 * 将时间对齐到所在小时的整点，null 原样返回
	 */
	public static Long alignTimeToZeroMinute(Long timeMillsis) {
		if (timeMillsis == null) {
			return timeMillsis;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillsis);
		// The six-argument set leaves MILLISECOND untouched, so it is cleared first.
		cal.clear(Calendar.MILLISECOND);
		cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),0,0);
		return cal.getTimeInMillis();
	}

	public static long getMillisFromNextMonth(long startTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		int curYear = cal.get(Calendar.YEAR);
		int curMonth = cal.get(Calendar.MONTH);
		// clear() zeroes every field, milliseconds included, so the following set yields an exact
		// month start. Month 11 + 1 rolls into January of the next year through lenient
		// normalisation. A start one hour before the month ends returns 3,600,000.
		cal.clear();
		cal.set(curYear,curMonth + 1,1,0,0,0);
		return cal.getTimeInMillis() - startTime;
	}

	public static DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("yyyy/MM");
	/**
	 * Yields between + 1 labels, start and end included. MONTHS.between counts whole months, so
	 * day 15 to day 10 of the next month yields one label. An end one month before the start gives
	 * an empty list, and an earlier end makes limit throw IllegalArgumentException.
	 */
	public static List<String> collectLocalMonths(LocalDate startTime, LocalDate endTime){
		return Stream.iterate(startTime, date -> date.plusMonths(1))
				.limit(ChronoUnit.MONTHS.between(startTime, endTime) + 1)
				.map(date -> date.format(monthFormatter).toString())
				.collect(Collectors.toList());
	}
	/**
	 * Both strings are parsed as yyyy/MM and pinned to day 1, so only whole months are counted.
	 */
	public static List<String> collectLocalMonths(String startTime, String endTime){
		return collectLocalMonths(YearMonth.parse(startTime,monthFormatter).atDay(1),
				YearMonth.parse(endTime,monthFormatter).atDay(1));
	}

	public static DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	/**
	 * Inclusive like the month version: equal start and end give one label, and an end before the
	 * start gives no labels or an exception from limit.
	 */
	public static List<String> collectLocalDays(LocalDate startTime, LocalDate endTime){
		return Stream.iterate(startTime, date -> date.plusDays(1))
				.limit(ChronoUnit.DAYS.between(startTime, endTime) + 1)
				.map(date -> date.format(dayFormatter).toString())
				.collect(Collectors.toList());
	}
	public static List<String> collectLocalDays(String startTime, String endTime){
		return collectLocalDays(LocalDate.parse(startTime,dayFormatter),
				LocalDate.parse(endTime,dayFormatter));
	}

	public static DateTimeFormatter hourFormatter=DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
	/**
	 * Each step keeps the start's minutes, so a start at :30 gives labels at :30. HOURS.between
	 * drops a trailing partial hour.
	 */
	public static List<String> collectLocalHours(LocalDateTime startTime, LocalDateTime endTime){
		return Stream.iterate(startTime, time -> time.plusHours(1))
				.limit(ChronoUnit.HOURS.between(startTime, endTime) + 1)
				.map(time -> time.format(hourFormatter).toString())
				.collect(Collectors.toList());
	}
	public static List<String> collectLocalHours(String startTime, String endTime){
		return collectLocalHours(LocalDateTime.parse(startTime,hourFormatter),
				LocalDateTime.parse(endTime,hourFormatter));
	}
}

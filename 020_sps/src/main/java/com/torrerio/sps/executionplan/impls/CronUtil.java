/*
 * Rewrites cron patterns so that a schedule whose field has reached the end of its range continues
 * in a shifted form. calculateNext walks the space-separated fields from the first. For each field
 * that isTimeMatched reports as at its end, it lets rollPart move a start/step field forward, and
 * rollPart may also set the next higher field when the original pattern has '*' there. The walk
 * stops at the first field not at its end. calculatePatternBaseStartTime steps second by second
 * from a past start time, applying calculateNext at every past match, and returns the pattern in
 * force at the first match after now.
 */
package com.torrerio.sps.executionplan.impls;

import cn.hutool.core.date.CalendarUtil;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.util.StrUtil;
import cn.hutool.cron.pattern.CronPattern;
import cn.hutool.cron.pattern.Part;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Optional;
import java.util.function.Function;

public class CronUtil {
    public static final String SET_SEPARATOR   = ",";
    public static final String RANGE_SEPARATOR = "-";
    public static final String CYCLE_SEPARATOR = "/";

    private CronUtil() {
    }

    /**
     * 重新计算一个定时器达到一个给定时间时的时间表达式
     * 
     * @param originPattern
     *            原始的时间表达式; 基于这个时间表达式和当前时间来计算下次时间
     * @param pattern
     *            当前时间表达式
     * @param time
     *            定时器实际被调用的时间
     * @return 新的时间表达式
     */
    public static String calculateNext(String originPattern, String pattern, long time) {
        // An empty original or current pattern yields null instead of a pattern.
        if(StrUtil.isEmpty(originPattern) || StrUtil.isEmpty(pattern)) {
            return null;
        }
        String[] originParts = originPattern.split(" ");
        String[] parts = pattern.split(" ");
        for (int i = 0; i < parts.length; i++) {
            // Copied into an effectively final local so the lambda below can use the loop index.
            int index = i;
            // Field position maps to its meaning through Part.of, so the pattern's fields must
            // follow Part's order.
            Part part = Part.of(i);
            if (isTimeMatched(parts[i], part, time)) {
                parts[i] = rollPart(parts[i], part, time, calendar -> {
                    int nextIndex = index + 1;
                    Part nextPart = Part.of(nextIndex);
                    // month的上一级字段是year，需要跳过day of week
                    if (part.equals(Part.MONTH)) {
                        nextIndex = index + 2;
                        nextPart = Part.of(nextIndex);
                    }
                    // The higher field is only rewritten when the original pattern left it as '*';
                    // returning null makes rollPart restart this field from its own start value.
                    if (originParts[nextIndex].equals("*")) {
                        parts[nextIndex] = String.valueOf(getAdjustedField(calendar, nextPart.getCalendarField()));
                        return String.valueOf(getAdjustedField(calendar, part.getCalendarField()));
                    }  else {
                        return null;
                    }
                });
            } else {
                // A higher field is only examined when every lower field is at its end, so the
                // scan stops at the first field that is not.
                break;
            }
        }

        return StrUtil.join(" ", parts);
    }

    /**
     * 判断给定的时间转为Calendar后，是否匹配给定的字段含义和字符串
     * 
     * @param part
     *            表达式
     * @param job
     *            时刻
     * @return 是否匹配
     */
    private static boolean isTimeMatched(String part, Part securityPart, long job) {
        // Decides whether the field's value at the given time is at the end of what the field
        // expression allows, meaning the next firing must carry into a higher field.
        Calendar calendar = CalendarUtil.calendar(job);
        int field = securityPart.getCalendarField();
        // day of week字段不参与匹配
        if (securityPart.equals(Part.DAY_OF_WEEK)){
            return false;
        }
        int checkValue = getAdjustedField(calendar, field);
        int maxValue = calendar.getActualMaximum(field);
        // '*' is at its end only when the value equals the calendar's actual maximum, for example
        // minute 59, or day 30 in a 30-day month.
        if (part.equals("*")) {
            if (checkValue == maxValue) {
                return true;
            } else {
                return false;
            }
        } else if ((part.contains(SET_SEPARATOR) || part.contains(RANGE_SEPARATOR)) && !part.contains(CYCLE_SEPARATOR)) {
            String separator = SET_SEPARATOR;
            if (!part.contains(SET_SEPARATOR)) {
                separator = RANGE_SEPARATOR;
            }
            int maxInPart = Arrays.stream(part.split(separator)).map(Integer::valueOf).max(Integer::compareTo).orElse(-1);
            if (checkValue != maxInPart && checkValue != maxValue) {
                return false;
            }
            return true;
        } else if (part.contains(CYCLE_SEPARATOR) && !part.contains(SET_SEPARATOR) && !part.contains(RANGE_SEPARATOR)) {
            String[] strs = part.split(CYCLE_SEPARATOR);
            int step = Integer.parseInt(strs[1]);
            if (checkValue + step > maxValue) {
                return true;
            } else {
                return false;
            }
        }
        // Any other form, such as a single number or a mix of separators, is treated as being at
        // its end.
        return true;
    }

    /**
     * Moves Calendar's 0-based MONTH onto the 1-12 scale and shifts DAY_OF_WEEK (Sunday = 1) down
     * by one; other fields pass through unchanged.
     */
    private static int getAdjustedField(Calendar calendar, int field) {
        if(field == Calendar.MONTH) {
            return calendar.get(field) + 1;
        } else if (field == Calendar.DAY_OF_WEEK) {
            return calendar.get(field) - 1;
        } else {
            return calendar.get(field);
        }
    }

    private static String rollPart(String part, Part securityPart, long job,
            Function<Calendar, String> triggerParent) {
        Calendar calendar = null;
        if (part.contains(CYCLE_SEPARATOR) && !part.contains(SET_SEPARATOR) && !part.contains(RANGE_SEPARATOR)
                && !part.contains("*")) {
            String[] strs = part.split(CYCLE_SEPARATOR);
            int start = Integer.parseInt(strs[0]);
            int step = Integer.parseInt(strs[1]);
            calendar = CalendarUtil.calendar(job);
            int field = securityPart.getCalendarField();
            int maxValue = calendar.getActualMaximum(field);
            int checkValue = getAdjustedField(calendar, field);
            // With '5/20' at minute 50, 50 + 20 > 59, so the calendar moves to minute 10 of the
            // next hour. If the original hour field is '*', the hour field becomes the new hour
            // and this part becomes '10/20'; otherwise it becomes '5/20'.
            if (checkValue + step > maxValue) {
                calendar.add(field, step);
                String parentValue = Optional.ofNullable(triggerParent.apply(calendar)).orElse(String.valueOf(start));
                part = new StringBuilder(parentValue).append(CYCLE_SEPARATOR).append(step).toString();
            }
        }
        return part;

    }

    /**
     * 计算工作流开始运行时基于指定起始时间(指定起始时间需要在当前时间之前)应该执行的时间表达式
     * 
     * @param time
     *            起始时间。起始时间需要在当前时间之前
     * @param pattern
     *            定时器时间表达式
     * @return 该表达式应该被修改为的表达式
     */
    public static String calculatePatternBaseStartTime(long time, String pattern) {
        // A start time of zero returns the pattern unchanged.
        if (time == 0) {
            return pattern;
        }
        long now = System.currentTimeMillis();
        long preTime = time;
        String currentPattern = pattern;
        // The scan advances one second at a time, so its cost grows with how far in the past the
        // start time lies.
        long patternDiff = DateUnit.SECOND.getMillis();
        // The loop ends only by returning, at the first second after now that the current pattern
        // matches.
        while (true) {
            if (new CronPattern(currentPattern).match(preTime, true)) {
                if (preTime > now) {
                    return currentPattern;
                } else {
                    // Each past match rolls the pattern forward as if the timer had fired at that
                    // second, using the original pattern to decide which higher fields may be
                    // rewritten.
                    currentPattern = calculateNext(pattern, currentPattern, preTime);
                }
            }
            // Once the scan is past now and the pattern has never changed, it is rolled once based
            // on the start time.
            if (preTime > now && pattern.equals(currentPattern)) {
                currentPattern = calculateNext(pattern, currentPattern, time);
            }
            preTime += patternDiff;
        }
    }
}

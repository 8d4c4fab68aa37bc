/*
 * Fills gaps in time-bucketed statistics so that each hour, day or month of a requested range has
 * an entry. getConsequentDateTimes builds the ordered bucket labels for the range. The complete
 * methods walk those labels alongside the caller's list, reusing an entry when its time equals the
 * label and inserting a placeholder otherwise. Visit and download gaps get a zero count, while
 * accumulated counts are rewritten through calcVaule according to the chosen fill mode.
 * removeAccumulatedCountInfoBeforeDateTime drops accumulated entries older than a cutoff label of
 * the same granularity.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.DefaultValueFillMode;
import com.torrerio.iportal.web.commontypes.DownloadCountInfo;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class IportalStatisticsUtil {

    private IportalStatisticsUtil() {
        // 目前只使用静态方法，API 隐藏，防止用户实例化
    }

    /**
     * The list must be sorted by time and use the same label format. The single cursor only
     * advances on an exact match, so an entry whose time is not among the labels, or is out of
     * order, keeps every later entry from being used, and those buckets get placeholders.
     */
    public static List<AccumulatedCountInfo> completeAccumulatedCountInfos(List<AccumulatedCountInfo> list, ChangeParameter parameter,
                                                                           DefaultValueFillMode defaultValueFillMode) {
        if (null == parameter || null == parameter.startTime || null == parameter.endTime) {
            throw new IllegalArgumentException("parameter, parameter.startTime or parameter.endTime could not be null !");
        }
        if(null == defaultValueFillMode) {
            // A null mode defaults to ZERO, which also keeps calcVaule's switch from receiving
            // null.
            defaultValueFillMode = DefaultValueFillMode.ZERO;
        }
        // 这里需要初始化为 null，而不是空字符串。下方会用到。
        String firstTimeOfList = null;
        int listSize = 0;
        if (CollectionUtils.isNotEmpty(list)) {
            firstTimeOfList = list.get(0).time;
            listSize = list.size();
        }

        List<AccumulatedCountInfo> results = new ArrayList<>();
        // Passing the first entry's time lets the range start before parameter.startTime when the
        // data begins earlier.
        List<String> datetimes = IportalStatisticsUtil.getConsequentDateTimes(parameter, firstTimeOfList);
        int currentListIndex = 0;
        Integer previousAccumulatedCount = null;
        for (String dt : datetimes) {
            AccumulatedCountInfo accumulatedCountInfo;
            if (currentListIndex >= listSize || !dt.equals(list.get(currentListIndex).time)) {
                accumulatedCountInfo = new AccumulatedCountInfo(dt, null);
            } else {
                accumulatedCountInfo = list.get(currentListIndex);
                currentListIndex++;
            }
            // Each entry, whether matched or newly created, gets its count rewritten in place, so
            // the caller's objects change; the rewritten value becomes the previous value for the
            // next bucket.
            accumulatedCountInfo.accumulatedCount = calcVaule(previousAccumulatedCount, accumulatedCountInfo.accumulatedCount, defaultValueFillMode);
            previousAccumulatedCount = accumulatedCountInfo.accumulatedCount;
            results.add(accumulatedCountInfo);
        }
        return results;
    }

    /**
     * ZERO turns null into 0, PREVIOUS repeats the last result (0 if there is none), and
     * ACCUMULATE adds the current count to the running total. For counts null, 3, null, 2 this
     * gives 0, 3, 0, 2 with ZERO; 0, 3, 3, 2 with PREVIOUS; and 0, 3, 3, 5 with ACCUMULATE. Any
     * other mode returns null.
     */
    public static Integer calcVaule(Integer previousCount, 
            Integer currentCount, 
            DefaultValueFillMode defaultValueFillMode) {
        Integer result = null;
        switch(defaultValueFillMode) {
        case ZERO:
            result = null == currentCount ? 0 : currentCount;
            break;
        case PREVIOUS:
            result = null == currentCount ? null == previousCount ? 0 : previousCount : currentCount;
            break;
        case ACCUMULATE:
            result = (null == previousCount ? 0 : previousCount)
            + (null == currentCount ? 0 : currentCount);
            break;
        default:
            break;
        }
        return result;
    }

    public static List<VisitCountInfo> completeVisitCountInfosDateTime(List<VisitCountInfo> list, ChangeParameter parameter) {
        if (null == parameter || null == parameter.startTime || null == parameter.endTime) {
            throw new IllegalArgumentException("parameter, parameter.startTime or parameter.endTime could not be null !");
        }

        // Passing null keeps the range fixed to the parameter, unlike the accumulated variant; a
        // missing bucket gets a count of 0.
        List<String> datetimes = IportalStatisticsUtil.getConsequentDateTimes(parameter, null);

        int listSize = 0;
        if (CollectionUtils.isNotEmpty(list)) {
            listSize = list.size();
        }

        List<VisitCountInfo> results = new ArrayList<>();
        int currentListIndex = 0;
        for (String dt : datetimes) {
            if (currentListIndex >= listSize || !dt.equals(list.get(currentListIndex).time)) {
                results.add(new VisitCountInfo(dt, 0L));
            } else {
                results.add(list.get(currentListIndex));
                currentListIndex++;
            }
        }
        return results;
    }

    /**
     * Each case formats both ends with a pattern of that granularity, in SimpleDateFormat's
     * default time zone, so smaller units are dropped. The fixed-width, zero-padded labels sort in
     * time order by string comparison, which the start choice relies on. Any other interval type
     * gives an empty list, so the complete methods then return empty results.
     */
    public static List<String> getConsequentDateTimes(ChangeParameter parameter, String firstTimeOfList) {
        String startTime = null;
        String endTime = null;

        List<String> dateTimes = null;
        switch (parameter.intervalType) {
        case HOUR:
            startTime = new SimpleDateFormat("yyyy/MM/dd HH:00").format(parameter.startTime);
            endTime = new SimpleDateFormat("yyyy/MM/dd HH:00").format(parameter.endTime);
            // An earlier first data label replaces the start, so data buckets before the requested
            // range are kept.
            startTime = firstTimeOfList == null
                    ? startTime : StringUtils.compare(firstTimeOfList, startTime) <= 0
                            ? firstTimeOfList : startTime;
            dateTimes = TimeUtil.collectLocalHours(startTime, endTime);
            break;
        case DAY:
            startTime = new SimpleDateFormat("yyyy/MM/dd").format(parameter.startTime);
            endTime = new SimpleDateFormat("yyyy/MM/dd").format(parameter.endTime);
            startTime = firstTimeOfList == null
                    ? startTime : StringUtils.compare(firstTimeOfList, startTime) <= 0
                            ? firstTimeOfList : startTime;
            dateTimes = TimeUtil.collectLocalDays(startTime, endTime);
            break;
        case MONTH:
            startTime = new SimpleDateFormat("yyyy/MM").format(parameter.startTime);
            endTime = new SimpleDateFormat("yyyy/MM").format(parameter.endTime);
            startTime = firstTimeOfList == null
                    ? startTime : StringUtils.compare(firstTimeOfList,startTime) <= 0
                            ? firstTimeOfList : startTime;
            dateTimes = TimeUtil.collectLocalMonths(startTime, endTime);
            break;
        default:
            dateTimes = new ArrayList<>();
            break;

        }
        return dateTimes;
    }

    /**
     * 去除给定日期之前的累计访问统计数据
     * @param list
     * @param time
     * @param intervalType
     */
    public static List<AccumulatedCountInfo> removeAccumulatedCountInfoBeforeDateTime(List<AccumulatedCountInfo> list, Long time, ChangeParameter.IntervalType intervalType) {
        // Null or empty input, or a missing cutoff or interval, returns the same list object.
        if (CollectionUtils.isEmpty(list) || null == intervalType || null == time) {
            return list;
        }

        SimpleDateFormat dateFormat = null;
        switch (intervalType) {
        case HOUR:
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:00");
            break;
        case DAY:
            dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            break;
        case MONTH:
            dateFormat = new SimpleDateFormat("yyyy/MM");
            break;
        default:
            break;
        }
        String strForTime = null;
        try {
            // The Long is formatted as epoch milliseconds; with no pattern, or if formatting
            // throws, the cutoff stays null.
            strForTime = null != dateFormat ?
                    dateFormat.format(time): null;
        } catch (Exception e) {
        }
        // Relies on the list being sorted: if the first label is not before the cutoff, nothing is
        // removed and the same list comes back. With nullIsLess true, a null cutoff counts as
        // smallest, so it also returns the list unchanged.
        if (StringUtils.compare(list.get(0).time, strForTime, true) >= 0) {
            return list;
        }
        List<AccumulatedCountInfo> result = new ArrayList<>();
        for (AccumulatedCountInfo countInfo: list) {
            // Keeps labels equal to or after the cutoff in a new list, so the cutoff's own bucket
            // stays.
            if (StringUtils.compare(strForTime, countInfo.time) <= 0) {
                result.add(countInfo);
            }
        }
        return result;
    }
    
    /**
     * Same walk as completeVisitCountInfosDateTime, with download counts of 0 for missing buckets.
     */
    public static List<DownloadCountInfo> completeDownloadCountInfosDateTime(List<DownloadCountInfo> list, ChangeParameter parameter) {
        if (null == parameter || null == parameter.startTime || null == parameter.endTime) {
            throw new IllegalArgumentException("parameter, parameter.startTime or parameter.endTime could not be null !");
        }

        List<String> datetimes = IportalStatisticsUtil.getConsequentDateTimes(parameter, null);

        int listSize = 0;
        if (CollectionUtils.isNotEmpty(list)) {
            listSize = list.size();
        }

        List<DownloadCountInfo> results = new ArrayList<>();
        int currentListIndex = 0;
        for (String dt : datetimes) {
            if (currentListIndex >= listSize || !dt.equals(list.get(currentListIndex).time)) {
                results.add(new DownloadCountInfo(dt, 0L));
            } else {
                results.add(list.get(currentListIndex));
                currentListIndex++;
            }
        }
        return results;
    }
}

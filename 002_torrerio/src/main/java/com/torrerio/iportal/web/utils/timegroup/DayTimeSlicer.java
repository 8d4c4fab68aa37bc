/*
 * Splits time into steps of delta days, using TimeUtil to land each step on a day's zero time, and
 * labels a time as month.day, such as 3.7.
 */
package com.torrerio.iportal.web.utils.timegroup;

import com.torrerio.iportal.web.utils.TimeUtil;

import java.util.Calendar;

public class DayTimeSlicer extends TimeSlicer {

  DayTimeSlicer(int delta) {
    super(delta);
  }

  @Override
  public String getLabel(long time) {
    Calendar calendarByTime = TimeUtil.getCalendarByTime(time);
    // Calendar months count from 0, so the +1 makes January read as 1.
    int month = calendarByTime.get(Calendar.MONTH) + 1;
    int day = calendarByTime.get(Calendar.DATE);
    return month + "." + day;
  }

  @Override
  protected long generateMiddleTime(long baseTime) {
    return TimeUtil.getNextDaysZeroTime(baseTime, this.delta);
  }
}

/*
 * Splits time into steps of delta months through TimeUtil and labels a time by its month number
 * plus a localized month suffix taken from the shared message resources.
 */
package com.torrerio.iportal.web.utils.timegroup;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Calendar;

public class MonthTimeSlicer extends TimeSlicer {
      private static ResourceManager messages = new ResourceManager(IPortalResource.class);
  MonthTimeSlicer(int delta) {
    super(delta);
  }

  @Override
  public String getLabel(long time) {
    Calendar calendarByTime = TimeUtil.getCalendarByTime(time);
    // MONTH is zero-based, so January becomes 1 before the suffix is appended.
    return (calendarByTime.get(Calendar.MONTH) + 1) + messages.getMessage(IPortalResource.ALLRESOURCE_MONTH);
  }

  @Override
  protected long generateMiddleTime(long baseTime) {
    return TimeUtil.getNextMonthsZeroTime(baseTime, this.delta);
  }
}

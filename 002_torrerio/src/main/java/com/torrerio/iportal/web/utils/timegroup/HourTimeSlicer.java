/*
 * Splits time into steps of delta hours through TimeUtil. It labels a time with its day of month
 * and its hour of day, each followed by a localized unit text from the shared message resources.
 */
package com.torrerio.iportal.web.utils.timegroup;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Calendar;

public class HourTimeSlicer extends TimeSlicer {
  private static ResourceManager messages = new ResourceManager(IPortalResource.class);
  HourTimeSlicer(int delta) {
    super(delta);
  }

  @Override
  public String getLabel(long time) {
    Calendar calendarByTime = TimeUtil.getCalendarByTime(time);
    // HOUR_OF_DAY runs 0 to 23, so a midnight time shows hour 0 after the day number and day
    // suffix.
    return calendarByTime.get(Calendar.DATE) + messages.getMessage(IPortalResource.ALLRESOURCE_DAY) + calendarByTime.get(Calendar.HOUR_OF_DAY)
        + messages.getMessage(IPortalResource.ALLRESOURCE_HOUR);
  }

  @Override
  protected long generateMiddleTime(long baseTime) {
    return TimeUtil.getNextHoursZeroTime(baseTime, this.delta);
  }
}

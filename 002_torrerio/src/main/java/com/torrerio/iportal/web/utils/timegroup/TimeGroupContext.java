/*
 * Picks a slicer from the length of a time span, then forwards labeling and range-division calls
 * to that slicer.
 */
package com.torrerio.iportal.web.utils.timegroup;

import java.util.List;

public class TimeGroupContext {
  protected TimeSlicer slicer;

  /**
   * @param intervalTime count of milliseconds
   */
  public TimeGroupContext(long intervalTime) {
    // Spans up to 1 day (86400000 ms) use 4-hour steps, up to 10 days use daily steps, and up to
    // 40 days use 2-day steps; longer spans go monthly. For example, a 5-day span slices daily.
    if (intervalTime <= 86400000L) {
      this.slicer = new HourTimeSlicer(4);
    } else if (intervalTime <= 864000000L) {
      this.slicer = new DayTimeSlicer(1);
    } else if (intervalTime <= 3456000000L) {
      this.slicer = new DayTimeSlicer(2);
    } else {
      this.slicer = new MonthTimeSlicer(1);
    }
  }

  public String getLabel(long time) {
    return this.slicer.getLabel(time);
  }

  public List<Long> getDividedTimes(long startTime, long endTime) {
    return this.slicer.getDividedTimes(startTime , endTime);
  }
}

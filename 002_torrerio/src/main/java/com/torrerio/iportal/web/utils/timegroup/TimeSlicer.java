/*
 * Divides a span into boundary times by applying a subclass's step function repeatedly; subclasses
 * also supply the labels.
 */
package com.torrerio.iportal.web.utils.timegroup;

import java.util.ArrayList;
import java.util.List;

public abstract class TimeSlicer {
  protected int delta;
  TimeSlicer(int delta) {
    this.delta = delta;
  }

  protected abstract long generateMiddleTime(long baseTime);
  public abstract String getLabel(long time);

  public List<Long> getDividedTimes(long startTime, long endTime) {
    // Reversed arguments are swapped, so both orders give the same ascending list.
    if (startTime > endTime) {
      long temp = startTime;
      startTime = endTime;
      endTime = temp;
    }
    long next;

    List<Long> times = new ArrayList<>();

    // Each step has to return a later time for the loop to end. The end time is always appended
    // last, so equal start and end give a single entry.
    for (next=startTime; next<endTime; next=generateMiddleTime(next)) {
      times.add(next);
    }
    times.add(endTime);
    return times;
  }
}

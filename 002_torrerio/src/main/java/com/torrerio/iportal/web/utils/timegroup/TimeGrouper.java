/*
 * Abstract base that holds a step size, delta, and leaves labeling and range division to
 * subclasses.
 */
package com.torrerio.iportal.web.utils.timegroup;

import java.util.List;

public abstract class TimeGrouper {
  protected int delta;
  TimeGrouper(int delta) {
    this.delta = delta;
  }

  public abstract String getLabel(long time);
  public abstract List<Long> getDividedTimes(long startTime, long endTime);
}

/*
 * Holds a start time, an end time and an hour, day or month interval.
 */
package com.torrerio.iportal.web.commontypes;

public class ChangeParameter {
    public enum IntervalType{
        HOUR,DAY,MONTH
    }
    public Long  startTime;
    public Long  endTime;
    public IntervalType intervalType;
}

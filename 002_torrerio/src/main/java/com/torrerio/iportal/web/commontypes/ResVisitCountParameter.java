/*
 * Asks for one resource's visits between a start time and an end time.
 */
package com.torrerio.iportal.web.commontypes;

public class ResVisitCountParameter {
    public Long startTime;
    public Long endTime;
    public Integer resourceId;
}

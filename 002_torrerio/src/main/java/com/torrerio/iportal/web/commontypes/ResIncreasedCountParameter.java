/*
 * Selects resource types and a start and end time for increased-count queries.
 */
package com.torrerio.iportal.web.commontypes;

public class ResIncreasedCountParameter {

    public ResourceEntity.ResourceType[] types;
    //以开始时间为查询条件的变化情况
    public Long startTime;
    //以结束时间为查询条件的变化情况
    public Long endTime;

}

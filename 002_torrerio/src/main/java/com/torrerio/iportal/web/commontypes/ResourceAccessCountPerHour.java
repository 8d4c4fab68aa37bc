/*
 * Counts the accesses to one resource from one remote address within one hour; the hour is kept as
 * a string.
 */
package com.torrerio.iportal.web.commontypes;

public class ResourceAccessCountPerHour {
    /**
     * Leaves resourceId, remoteAddress and sTime null and accessCount 0.
     */
    public ResourceAccessCountPerHour(){}

    public  ResourceAccessCountPerHour(
        Integer resourceId,
        String remoteAddress,
        String sTime,
        long accessCount
    ) {
        this.resourceId = resourceId;
        this.remoteAddress = remoteAddress;
        this.sTime = sTime;
        this.accessCount = accessCount;
    }
    // 每个remoteAddress的资源ID
    public Integer resourceId;
    // 访问IP
    public String remoteAddress;
    // 小时
    public String sTime;
    // 访问次数
    public long accessCount;
}

/*
 * One row of a resource overview: identity, type, owner name, visit count and creation time.
 */
package com.torrerio.iportal.web.commontypes;

public class ResOverviewEntity {
    public Integer resourceId;
    public String resourceName;
    public ResourceEntity.ResourceType resourceType;
    public String userName;
    public Long visitCount;
    public Long createTime;
}

/*
 * Pairs a resource id with its resource type.
 */
package com.torrerio.iportal.web.commontypes;

public class SharableGroupSetting {

    public Integer resourceId;
    public ResourceEntity.ResourceType type;

}

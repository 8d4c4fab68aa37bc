/*
 * Count of resources at a given time, tagged with the resource type counted; time and count are
 * passed to CountSnapShot.
 */
package com.torrerio.iportal.web.commontypes;

public class ResourceCountSnapShot extends CountSnapShot{
    public ResourceEntity.ResourceType resourceType;

    public ResourceCountSnapShot() {
    }

    public ResourceCountSnapShot(ResourceEntity.ResourceType type, long time, long count) {
        super(time, count);
        this.resourceType = type;
    }
}

/*
 * Asks for one review status to be set on a list of resources of one type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResourceDocCheckStatusSetting {
    public ResourceEntity.ResourceType resourceType;

    public List<Integer> resourceIds;

    public CheckStatus checkStatus;

    public ResourceDocCheckStatusSetting() {

    }

    public ResourceDocCheckStatusSetting(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds,
            CheckStatus status) {
        this.resourceType = resourceType;
        // Stores the caller's list itself, not a copy, so later changes made by either side are
        // visible to both.
        this.resourceIds = resourceIds;
        this.checkStatus = status;
    }
}

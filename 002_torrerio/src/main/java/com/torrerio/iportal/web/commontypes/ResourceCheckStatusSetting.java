/*
 * Carries a batch review-status change for resources of one type: the ids to update and the
 * inherited checkInfo to apply.
 */
package com.torrerio.iportal.web.commontypes;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

public class ResourceCheckStatusSetting extends CheckStatusSettingBase {
    public ResourceEntity.ResourceType resourceType;

    public List<Integer> resourceIds;

    public ResourceCheckStatusSetting() {

    }

    public ResourceCheckStatusSetting(ResourceEntity.ResourceType resourceType, Integer[] resourceIds, CheckInfo checkInfo) {
        this.resourceType = resourceType;
        // Copies the array into a new ArrayList. A null array leaves resourceIds null, and an
        // empty array gives an empty list.
        this.resourceIds = Optional.ofNullable(resourceIds)
                .map(Lists::newArrayList)
                .orElse(null);
        this.checkInfo = checkInfo;
    }
}

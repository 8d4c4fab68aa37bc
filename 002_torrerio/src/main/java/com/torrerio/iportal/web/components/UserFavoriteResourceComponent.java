/*
 * Declares per-user favorites of resources keyed by resource type and id. Users can add, remove
 * and check their own record, and a resource's favoriting users can be counted or listed.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

public interface UserFavoriteResourceComponent {
    boolean addFavoriteResource(ResourceEntity.ResourceType resourceType, Integer resId, String userName);

    boolean deleteFavoriteResourceRecord(ResourceEntity.ResourceType resourceType, Integer resId, String userName);

    boolean isResourceFavoriteByUser(ResourceEntity.ResourceType resourceType, Integer resId, String userName);

    int getResourceFavoriteCount(ResourceEntity.ResourceType resourceType, Integer resId);

    List<String> getResourceFavoriteUsers(ResourceEntity.ResourceType resourceType, Integer resId);

}

/*
 * Tracks which users have favorited which resources. Each record is keyed by resource type,
 * resource id and user name. Callers add or remove one record, purge all records of a user or of a
 * resource, and read a resource's favorite count, its users, or whether one user has favorited it.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

public interface UserFavoriteResourceDao {
    
    public boolean insertFavoriteResourceRecord(ResourceEntity.ResourceType resourceType, Integer resourceId, String favoriteUser);
    
    public boolean deleteFavoriteResourceRecord(ResourceEntity.ResourceType resourceType, Integer resourceId, String favoriteUser);
    
    /**
     * The two bulk purges return void, while the single-record insert and delete return a boolean.
     */
    public void deleteFavoriteResourceRecordsByUser(String user);
    
    public void deleteFavoriteResourceRecordByResource(ResourceEntity.ResourceType resourceType, Integer resourceId);
    
    public int selectResourceFavoriteCount(ResourceEntity.ResourceType resourceType, Integer resourceId);
    
    public List<String> selectResourceFavoriteUsers(ResourceEntity.ResourceType resourceType, Integer resourceId);

    public boolean isResourceFavoriteByUser(ResourceEntity.ResourceType resourceType, Integer resourceId, String favoriteUser);

}

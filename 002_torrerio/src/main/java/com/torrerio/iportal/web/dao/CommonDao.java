/*
 * Table-generic resource operations: most methods take a raw table name or a
 * ResourceEntity.ResourceType, so one contract serves every resource kind. It covers existence and
 * ownership checks, owner name lookup and update, thumbnail URL and visit count updates, and
 * directory-to-resource id mappings per user.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.DirAndResMappings;
import com.torrerio.iportal.web.commontypes.DirIdResIdMapping;
import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

public interface CommonDao {
    /**
     * Takes a raw table name, so the caller decides which table loses all of its rows.
     */
    boolean deleteAllRecords(String tableName);

    List<Integer> selectResourceIds(String tableName, Integer resourceId, Integer dirId);

    boolean isResourceExist(String tableName, Integer resourceId);

    String selectUserNameByResourceId(ResourceEntity.ResourceType resourceType, Integer resourceId);
    ResourceItem selectUserNameAndCheckStatus(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean updateResourceThumbnailById(String tableName, Integer resourceId, String url);

    List<DirIdResIdMapping> selectDirIdResIdMappings(BasicDirInfo.DirectoryResourceType resourceType, Integer currentUserId);

    /**
     * Batch form of the mapping query above, taking several user ids in one call.
     */
    List<DirAndResMappings> batchSelectDirIdResIdMappings(BasicDirInfo.DirectoryResourceType resourceType, List<Integer> currentUserIds);

    boolean areResourcesCreatedByThoseUsers(String tableName, List<Integer> ids, List<String> creators);

    boolean updateResourceVisitCount(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean updateUserNameByResourceId(String tableName, Integer resourceId, String userName);
}

/*
 * Stores spatial permissions that attach a scope value to a resource and an authorization entity.
 * Scope values can be read back for a search or for one user. Deletion is available by search
 * parameter or by a dedicated delete parameter naming resources or authorization objects.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.SpatialPermissionSearchParameter;

import java.util.List;

public interface SpatialPermissionDao {
    boolean insertSpatialPermission(SpatialPermission spatialPermission);

    /**
     * Returns a single String, while selectSpatialScopeValuesByUser returns a list.
     */
    String selectSpatialScopeValue(SpatialPermissionSearchParameter searchParameter);

    boolean deleteSpatialPermissions(SpatialPermissionSearchParameter searchParameter);

    List<String> selectSpatialScopeValuesByUser(ResourceEntity.ResourceType resourceType, Integer id, String userName, SpatialPermission.SpatialScopeType spatialScopeType);

    /**
     * scopeIsNullOnly is a primitive boolean and must always be given, whereas entityType and
     * spatialScopeType are objects that may be null, with the effect decided by the
     * implementation.
     */
    List<SpatialPermission> selectSpatialPermissions(ResourceEntity.ResourceType resourceType, Integer resourceId, boolean scopeIsNullOnly, IportalAuthorizeEntityBase.EntityType entityType, SpatialPermission.SpatialScopeType spatialScopeType);

    boolean updateSpatialScopeValue(SpatialPermission spatialPermission);

    /**
     * Returns nothing, unlike deleteSpatialPermissions, which returns a boolean.
     */
    void deleteSpatialPermissionsByResourcesOrAuthObjects(SpatialPermissionDeleteParameter deleteParameter);
}

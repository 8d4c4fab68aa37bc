/*
 * Declares how spatial permissions on resources are stored and looked up: they are added, updated
 * and deleted, and queried either as full permission records or as scope-value strings.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.SpatialPermissionSearchParameter;

import java.util.List;

public interface SpatialPermissionComponent {
    boolean addSpatialPermission(SpatialPermission spatialPermission);
    String getSpatialScopeValue(SpatialPermissionSearchParameter spatialPermissionSearchParameter);
    boolean deleteSpatialPermissions(SpatialPermissionSearchParameter spatialPermissionSearchParameter);
    /**
     * Filters by resource type, resource id, user name and scope type, and yields plain scope
     * values rather than SpatialPermission records.
     */
    List<String> getSpatialScopeValuesByUser(ResourceEntity.ResourceType resourceType,Integer resId,String userName, SpatialPermission.SpatialScopeType scopeType);
    /**
     * The includeChildResource flag lets the query cover the resource's children as well as the
     * resource itself.
     */
    List<SpatialPermission> getSpatialPermissions(ResourceEntity.ResourceType resourceType,Integer resId,boolean includeChildResource,IportalAuthorizeEntityBase.EntityType entityType, SpatialPermission.SpatialScopeType scopeType);
    boolean updateSpatialScopeValue(SpatialPermission spatialPermission);
}

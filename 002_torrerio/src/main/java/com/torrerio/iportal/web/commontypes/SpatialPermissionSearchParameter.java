/*
 * Single-valued search filter for spatial permissions that covers one resource, one authorized
 * entity and a scope type. It mirrors SpatialPermission without the id and the scope value.
 */
package com.torrerio.iportal.web.commontypes;

public class SpatialPermissionSearchParameter {
    //<editor-fold desc="资源类型">
    public ResourceEntity.ResourceType resourceType;
    //</editor-fold>
    //<editor-fold desc="资源Id">
    public Integer resourceId;
    //</editor-fold>
    //<editor-fold desc="授权对象类型">
    public IportalAuthorizeEntityBase.EntityType authObjectType;
    //</editor-fold>
    //<editor-fold desc="授权对象ID">
    public String authObjectID;
    //</editor-fold>
    //<editor-fold desc="空间范围类型">
    public SpatialPermission.SpatialScopeType spatialScopeType;
    //</editor-fold>

    public SpatialPermissionSearchParameter() {
    }

    /**
     * Assigns every filter at once; any argument may be null, because no checks are made.
     */
    public SpatialPermissionSearchParameter(ResourceEntity.ResourceType resourceType, Integer resourceId, IportalAuthorizeEntityBase.EntityType authObjectType, String authObjectID, SpatialPermission.SpatialScopeType spatialScopeType) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.authObjectType = authObjectType;
        this.authObjectID = authObjectID;
        this.spatialScopeType = spatialScopeType;
    }
}

/*
 * Records one spatial restriction: the resource it applies to, the authorized entity it is granted
 * to, and a scope given as a type plus a value string that holds the region as JSON.
 */
package com.torrerio.iportal.web.commontypes;

import com.alibaba.fastjson.JSONObject;

public class SpatialPermission {
    public Integer id;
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
    public SpatialScopeType spatialScopeType;
    //</editor-fold>
    //<editor-fold desc="空间范围参数">
    public String spatialScopeValue;

    //</editor-fold>

    public enum SpatialScopeType {
        REGION,
    }

    public SpatialPermission() {
    }

    /**
     * Copies the entity type and ID from regionPermission.authorizedEntity, fixes the scope type
     * to REGION, and serializes the region with fastjson. The id stays null, and a null
     * regionPermission or authorizedEntity throws NullPointerException.
     */
    public SpatialPermission(ResourceEntity.ResourceType resourceType, Integer resourceId, RegionPermission regionPermission) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.authObjectType = regionPermission.authorizedEntity.entityType;
        this.authObjectID = regionPermission.authorizedEntity.entityID;
        this.spatialScopeType = SpatialScopeType.REGION;
        this.spatialScopeValue = JSONObject.toJSONString(regionPermission.region);
    }
}

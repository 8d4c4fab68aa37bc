/*
 * Selects spatial permissions to delete by resource type with a list of resource ids, by
 * authorized-entity type with a list of entity ids, or by both; there is no no-arg constructor.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SpatialPermissionDeleteParameter {
    //<editor-fold desc="资源类型">
    public ResourceEntity.ResourceType resourceType;
    //</editor-fold>
    //<editor-fold desc="资源Id列表">
    public List<Integer> resourceIds;
    //</editor-fold>
    //<editor-fold desc="授权对象类型">
    public IportalAuthorizeEntityBase.EntityType authObjectType;
    //</editor-fold>
    //<editor-fold desc="授权对象ID">
    public List<String> authObjectIds;
    //</editor-fold>

    public SpatialPermissionDeleteParameter(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds, IportalAuthorizeEntityBase.EntityType authObjectType, List<String> authObjectIds) {
        // Sets all four filters; the lists are kept by reference, not copied.
        this.resourceType = resourceType;
        this.resourceIds = resourceIds;
        this.authObjectType = authObjectType;
        this.authObjectIds = authObjectIds;
    }

    /**
     * Resource-only form: authObjectType and authObjectIds stay null.
     */
    public SpatialPermissionDeleteParameter(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds) {
        this.resourceType = resourceType;
        this.resourceIds = resourceIds;
    }

    /**
     * Entity-only form: resourceType and resourceIds stay null.
     */
    public SpatialPermissionDeleteParameter(IportalAuthorizeEntityBase.EntityType authObjectType, List<String> authObjectIds) {
        this.authObjectType = authObjectType;
        this.authObjectIds = authObjectIds;
    }
}

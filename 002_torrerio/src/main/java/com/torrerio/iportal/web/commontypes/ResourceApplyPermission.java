/*
 * Names one resource by id and type, together with the permission an application asks for on it.
 */
package com.torrerio.iportal.web.commontypes;

public class ResourceApplyPermission {
    public Integer applyId;
    public Integer resourceId;
    public ResourceEntity.ResourceType resourceType;
    // 申请权限
    public String permission;

    public ResourceApplyPermission() {
    }

    /**
     * Leaves applyId and permission null for the caller to set.
     */
    public ResourceApplyPermission(Integer resourceId, ResourceEntity.ResourceType resourceType) {
        this.resourceId = resourceId;
        this.resourceType = resourceType;
    }
}

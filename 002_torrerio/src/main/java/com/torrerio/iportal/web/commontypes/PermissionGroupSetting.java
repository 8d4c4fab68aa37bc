/*
 * Names the resource, by id and type, whose permissions are being assigned.
 */
package com.torrerio.iportal.web.commontypes;

public class PermissionGroupSetting {

    /**
     * 需要分配权限的资源的id
     */
    public Integer resourceId;

    /**
     * 需要分配权限的资源类型
     */
    public ResourceEntity.ResourceType type;
}

/*
 * Extends ResourceEntity with the id of the share group holding the resource and a resource type
 * for that group.
 */
package com.torrerio.iportal.web.commontypes;

/**
 *
 * 组的资源实体
 *
 */
public class GroupResourceEntity extends ResourceEntity {


    /**
     * 分享组Id
     */
    public Integer groupId;
    /**
     * 分享组资源类型
     */
    public ResourceType groupResourceType;



    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}

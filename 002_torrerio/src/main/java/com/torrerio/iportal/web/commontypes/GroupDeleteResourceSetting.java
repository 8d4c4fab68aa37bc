/*
 * Public fields; getResourceIds returns the list itself, so changes made through it reach this
 * object.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 从群组中删除资源的设置：资源类型及要删除的资源 id。
 */
public class GroupDeleteResourceSetting {
    public List<Integer> resourceIds;
    public ResourceEntity.ResourceType groupResourceType;

    public List<Integer> getResourceIds() {
        return resourceIds;
    }
}

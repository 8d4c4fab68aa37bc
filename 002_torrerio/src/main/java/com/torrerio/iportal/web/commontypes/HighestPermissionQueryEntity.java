/*
 * Pairs one resource type with an array of resource or directory ids.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

/**
 * 目录/资源的最高权限实体
 *
 */
public class HighestPermissionQueryEntity implements Serializable {


	private static final long serialVersionUID = 6534048127886503270L;

	/**
     * 资源类型
     */
    public ResourceEntity.ResourceType resourceType;
    /**
     * 资源id以及目录id
     */
    public Integer[] resourceIds;

    public HighestPermissionQueryEntity() {}
    
    /**
     * Stores the caller's array itself rather than a copy, so later edits to that array show
     * through this object.
     */
    public HighestPermissionQueryEntity( ResourceEntity.ResourceType resourceType, Integer[] resourceIds ) {  
        this.resourceType = resourceType;
        this.resourceIds = resourceIds;
    }
}

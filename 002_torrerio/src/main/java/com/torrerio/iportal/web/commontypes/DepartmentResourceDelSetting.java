/*
 * Names a department, a resource type and the ids of resources of that type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DepartmentResourceDelSetting {
    public Integer departmentId;
    public List<Integer> resourceIds;
    public ResourceEntity.ResourceType resourceType;
}

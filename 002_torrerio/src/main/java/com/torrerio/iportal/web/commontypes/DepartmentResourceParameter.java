/*
 * A SearchParameter extended with a department id, a resource type and an orderBy field, for
 * searching resources linked to a department.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class DepartmentResourceParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;

    public enum OrderBy {
        ;
    }

    public Integer departmentId;
    public ResourceEntity.ResourceType resourceType;
    public OrderBy orderBy;
}

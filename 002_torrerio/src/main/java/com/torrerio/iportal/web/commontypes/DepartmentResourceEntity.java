package com.torrerio.iportal.web.commontypes;

/**
 * A resource shared to a department.
 */
public class DepartmentResourceEntity extends ResourceEntity {
    public ResourceEntity.ResourceType resourceType;
}

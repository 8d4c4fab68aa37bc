/*
 * Department ids to search for and a DepartmentOrderBy sort key.
 */
package com.torrerio.iportal.web.commontypes;

public class DepartmentSearchParameter {
    public Integer[] departmentIds;
    public DepartmentBase.DepartmentOrderBy orderBy;
}

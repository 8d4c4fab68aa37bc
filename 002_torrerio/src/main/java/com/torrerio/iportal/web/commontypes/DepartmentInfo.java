/*
 * Extends DepartmentBase with one list of strings and no logic.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 部门信息，含其所有上级部门的名称。
 */
public class DepartmentInfo extends DepartmentBase {
    public List<String> upperDepartmentNames;
}

/*
 * DepartmentBase plus a parent id and the child ids held as one string.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DepartmentNode extends DepartmentBase {
    public Integer parentId;
    public String childIds;
}

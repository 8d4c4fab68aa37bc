/*
 * A DepartmentBase whose childs list nests further nodes, forming a tree.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DepartmentLinkedNode extends DepartmentBase {
    public List<DepartmentLinkedNode> childs;
}

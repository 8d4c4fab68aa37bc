/*
 * Shared department fields (id, name, creation time, order number), with CREATETIME as its only
 * sort key.
 */
package com.torrerio.iportal.web.commontypes;

public class DepartmentBase {
    public enum DepartmentOrderBy {
        CREATETIME;
    }

    public Integer id;
    public String name;
    public Long createTime;
    public Integer orderNum;
}

/*
 * Public fields linking a user name and a role array to a department id.
 */
package com.torrerio.iportal.web.commontypes;

public class DepartmentMember {
    public String userName;
    public String[] roles;
    public Integer departmentId;
}

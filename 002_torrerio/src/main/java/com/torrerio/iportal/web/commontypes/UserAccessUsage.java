/*
 * Access usage figures tied to one user name and service group.
 */
package com.torrerio.iportal.web.commontypes;

public class UserAccessUsage extends AccessUsage {
    public String userName;
    public Integer serviceGroupId;
}

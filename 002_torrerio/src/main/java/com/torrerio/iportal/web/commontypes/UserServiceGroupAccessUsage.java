/*
 * Access usage figures for one user within one service group.
 */
package com.torrerio.iportal.web.commontypes;

public class UserServiceGroupAccessUsage extends AccessUsage {
    public String userName;
    public Integer serviceGroupId;
}

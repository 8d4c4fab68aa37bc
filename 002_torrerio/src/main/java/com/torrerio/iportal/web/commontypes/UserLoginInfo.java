/*
 * Records one login: the user name, login time and source IP.
 */
package com.torrerio.iportal.web.commontypes;

public class UserLoginInfo {
    public Integer id;
    public String userName;
    public Long loginTime;
    public String ip;
}

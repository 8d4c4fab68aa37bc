/*
 * User name with its nickname and role names.
 */
package com.torrerio.iportal.web.commontypes;

public class NickNameBean {
    public String name;
    public String nickname;
    public String[] roles;
}

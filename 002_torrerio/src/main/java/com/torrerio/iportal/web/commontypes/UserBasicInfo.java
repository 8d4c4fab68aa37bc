/*
 * Plain holder for a user's name, nickname and email address.
 */
package com.torrerio.iportal.web.commontypes;

public class UserBasicInfo {
    public String name;
    public String nickname;
    public String email;
}

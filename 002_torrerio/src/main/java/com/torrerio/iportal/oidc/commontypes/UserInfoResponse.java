/*
 * Response body of the UserInfo endpoint; preferred_username is in snake_case to match the
 * standard claim name.
 */
package com.torrerio.iportal.oidc.commontypes;

public class UserInfoResponse {
    public String sub; // 用户id
    public String name; // 全名
    public String nickname; // 用户昵称
    public String preferred_username; //偏好的用户名(用户名)

    public UserInfoResponse(){}

    /**
     * Arguments are taken in field order: sub, name, nickname, preferred_username.
     */
    public UserInfoResponse(String sub, String name, String nickname, String preferred_username){
        this.sub =sub;
        this.name = name;
        this.nickname = nickname;
        this.preferred_username = preferred_username;
    }

}

/*
 * User name and nickname, group name, GroupRole and an update time.
 */
package com.torrerio.iportal.web.commontypes;

public class GroupMessageInfo {
    public String userName;
    public String nickname;
    public String groupName;
    public GroupRole groupRole;
    public Long updateTime;
}

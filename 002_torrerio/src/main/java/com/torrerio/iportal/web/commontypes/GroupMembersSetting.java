/*
 * Pairs one group id and one role with a list of member ids, so a single role travels with many
 * members of that group.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 分享组成员的设置（角色）
 *
 */
public class GroupMembersSetting implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 所属分享组Id
     */
    public  Integer groupId;

    /**
     * 分享组成员Id
     */
    public ArrayList<Integer> memberIds;
    /**
     * 设置成员所具有的角色权限
     */
    public GroupRole groupRole;

}

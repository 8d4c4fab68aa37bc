/*
 * Describes one member of a share group: its record id, group id, role, user name, nickname,
 * description and two epoch-millisecond timestamps. equals and hashCode cover all eight of these
 * fields, so members that differ in any one of them, including id, are unequal. getCreateDate and
 * getUpdateDate expose joinTime and roleUpdateTime as Date objects built fresh on each call.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 分享组成员
 *
 */

public class GroupMember implements Serializable {
    private static final long serialVersionUID = 1L;



    public Integer id;
    /**
     * 分享组id
     */
    public Integer groupId;

    /**
     * 分享组权限
     */
    public GroupRole groupRole;

    /**
     * 成员用户名称
     */
    public String userName;
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 分享组成员加入时间
     */
    public Long   joinTime;
    /**
     * 分享组成员角色修改时间
     */
    public Long   roleUpdateTime;

    /**
     * 描述信息
     */
    public String memberDescription;
    
    public String getMemberDescription() {
        return memberDescription;
    }

    public void setMemberDescription(String memberDescription) {
        this.memberDescription = memberDescription;
    }
    
    /**
     * Seeds 10424765 and 10424799 are both odd, as HashCodeBuilder requires. Fields go in the same
     * order as in equals; reordering them changes every hash value but not equality.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(10424765, 10424799);

        builder.append(this.id);
        builder.append(this.groupId);
        builder.append(this.groupRole);
        builder.append(this.userName);
        builder.append(this.nickname);
        builder.append(this.joinTime);
        builder.append(this.roleUpdateTime);
        builder.append(this.memberDescription);

        return builder.toHashCode();
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Because the classes must match exactly, a subclass instance never equals a GroupMember.
        if (getClass() != obj.getClass()) {
            return false;
        }

        GroupMember member = (GroupMember) obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, member.id);
        builder.append(this.groupId, member.groupId);
        builder.append(this.groupRole, member.groupRole);
        builder.append(this.userName, member.userName);
        builder.append(this.nickname, member.nickname);
        builder.append(this.joinTime, member.joinTime);
        builder.append(this.roleUpdateTime, member.roleUpdateTime);
        builder.append(this.memberDescription, member.memberDescription);

        return builder.isEquals();
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public GroupRole getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(GroupRole groupRole) {
        this.groupRole = groupRole;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }



    public Long getJoinTime() {
        return joinTime;
    }
    /**
     * Reads joinTime, not a separate creation field: joinTime 86400000 yields a Date one day after
     * the epoch, and null yields null.
     */
    public Date getCreateDate() {
        Date date = null;

        if ( joinTime != null ){
            date = new Date(joinTime);
        }

        return date;
    }
    /**
     * This changes both equality and the hash, so a member held in a HashSet or used as a map key
     * must not be updated in place.
     */
    public void setJoinTime(Long joinTime) {
        this.joinTime = joinTime;
    }

    public Long getRoleUpdateTime() {
        return roleUpdateTime;
    }
    /**
     * Reads roleUpdateTime; while it is null this returns null instead of an epoch Date.
     */
    public Date getUpdateDate() {
        Date date = null;

        if ( roleUpdateTime != null ){
            date = new Date(roleUpdateTime);
        }

        return date;
    }

    public void setRoleUpdateTime(Long roleUpdateTime) {
        this.roleUpdateTime = roleUpdateTime;
    }

}

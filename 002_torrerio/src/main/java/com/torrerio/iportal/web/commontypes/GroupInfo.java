/*
 * Bundles a group's basic info with one page of its members and one page of its shared resources.
 * Equality and hashing combine exactly these three fields through the Commons Lang builders. Both
 * results therefore depend on the equals and hashCode of GroupBasicInfo and of Page for the member
 * and resource types.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Page;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 获取分享组具体信息，包括成员及资源
 *
 */
public class GroupInfo{

    /**
     * 分享组的基本信息
     */
    public GroupBasicInfo   basicInfo;
    /**
     * 分享组的用户信息
     */
    public Page<GroupMember> groupMembers;
    /**
     * 分享组的资源信息
     */
    public Page<GroupResourceEntity> groupResources;

    public Page<GroupMember> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(Page<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public Page<GroupResourceEntity> getGroupResources() {
        return groupResources;
    }

    public void setGroupResources(Page<GroupResourceEntity> groupResources) {
        this.groupResources = groupResources;
    }
   
    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. Fields are appended in the same order
        // that equals compares them, and a null field is accepted.
        HashCodeBuilder builder = new HashCodeBuilder(10421531, 10424719);
        
        builder.append(this.basicInfo);
        builder.append(this.groupMembers);
        builder.append(this.groupResources);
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
        // The classes must match exactly, so an instance of a subclass never equals a GroupInfo,
        // even with the same three fields.
        if (getClass() != obj.getClass()) {
            return false;
        }

        GroupInfo info = (GroupInfo) obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.basicInfo, info.basicInfo);
        builder.append(this.groupMembers, info.groupMembers);
        builder.append(this.groupResources,info.groupResources);

        return builder.isEquals();
    }

}

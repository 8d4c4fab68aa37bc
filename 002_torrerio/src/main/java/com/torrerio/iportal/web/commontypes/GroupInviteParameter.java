/*
 * Search criteria for group invitations: the inherited SearchParameter fields plus a single sort
 * key chosen from InviteOrderby. equals and hashCode chain to the parent's versions first. Two
 * parameters therefore match only when both the inherited criteria and orderBy match.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 搜索组邀请的参数
 */
public class GroupInviteParameter extends SearchParameter {


    private static final long serialVersionUID = 1L;
    /**
     * 排序属性
     */
    public InviteOrderby orderBy;
    /**
     * 邀请排序
     */
    public enum InviteOrderby {
        INVITER,            //邀请人
        INVITEE,            //被邀请人
        FEEDBACKSTATUS,     //反馈状态
        GROUPNAME,          //所要加入的组名
        INVITETIME,         //邀请时间
        FEEDBACKTIME        //反馈时间
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // Requiring the exact class means a plain SearchParameter or another subclass never
        // compares equal to this one, even when the shared fields agree.
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        GroupInviteParameter that = (GroupInviteParameter)o;

        return new EqualsBuilder().appendSuper( super.equals( o ) ).append( orderBy, that.orderBy ).isEquals();
    }

    @Override
    public int hashCode(){
        return new HashCodeBuilder( 1011, 1013 ).appendSuper( super.hashCode() ).append(orderBy).toHashCode();
    }
}

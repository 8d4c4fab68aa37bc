/*
 * Search criteria for the members of one group, adding group id, user name, role, sort key and the
 * current user to the inherited SearchParameter fields. equals and hashCode start from the
 * parent's results and then append these five fields in the same order, which keeps the two
 * consistent.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 搜索指定组的成员的参数
 */
public class GroupMemberParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;
    /**
     * 指定某一个的groupid
     */
    public Integer groupId;
    /**
     * 组成员名称
     */
    public String userName;

    /**
     * 组成员的分享角色
     */
    public GroupRole groupRole;

    /**
     * 排序属性
     */
    public MemberOrderBy orderBy;

    /**
     * 当前用户
     */
    public User currentUser;

    public enum MemberOrderBy {
        USERNAME, //用户名
        JOINTIME, //加入时间
        GROUPROLE //组用户权限
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        GroupMemberParameter that = (GroupMemberParameter)o;

        // currentUser is compared with User's own equals. Two requests that differ only in the
        // requesting user are unequal whenever User tells them apart.
        return new EqualsBuilder().appendSuper( super.equals( o ) ).append( groupId, that.groupId )
            .append( userName, that.userName ).append( groupRole, that.groupRole ).append( orderBy, that.orderBy )
            .append( currentUser, that.currentUser ).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder( 1011, 1013 ).appendSuper( super.hashCode() ).append( groupId ).append( userName )
            .append( groupRole ).append( orderBy ).append( currentUser ).toHashCode();
    }
}

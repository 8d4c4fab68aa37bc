/*
 * Search criteria for share groups. It combines tag and user-name arrays, public and enabled
 * filters, relation types, three return flags, filter fields, the current user and a sort key with
 * the inherited SearchParameter fields. The Boolean filters isPublic and isEnabled start as null,
 * while the three return flags start as false. equals and hashCode chain to the parent first and
 * then cover all eleven added fields in one shared order.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 搜索分享组的参数，支持多参数检索
 */
public class GroupSearchParameter extends SearchParameter {


    private static final long serialVersionUID = 1L;

    /**
     * 分享组的标签参数设置
     */
    public String[]         tags;

    public String []    userNames;          //分享组所属用户名
    public Boolean      isPublic;           //分享组公开
    public Boolean      isEnabled;          //分享组激活
    public GroupOrderBy orderBy;            //排序类型
    public JoinType []  joinTypes;          //用户与分享组的关系类型
    public User         currentUser;        //当前用户
    /**
     * Because these flags start as false rather than null, an untouched parameter compares equal
     * to one where the flag was explicitly set to false.
     */
    public Boolean      returnCreate  = false;    //分享组用户所创建的组
    public Boolean      returnJoined  = false;    //当前用户所加入的组
    public Boolean      returnCanJoin = false;   //当前用户可加入的组


    /**
     * 搜索过滤属性
     */
    public FilterField[]    filterFields;   //过滤关键词类型


    public GroupOrderBy getOrderBy() {
        return orderBy;
    }

    public void setOrderBy( GroupOrderBy orderBy ) {
        this.orderBy = orderBy;
    }


    /**
     * 分享组排序类型
     */
    public enum GroupOrderBy {
        GROUPNAME,      //依据分享组名称排序
        ISPUBLIC,       //依据是否公开类型排序
        CREATETIME,     //依据创建时间排序
        UPDATETIME,     //依据修改时间排序
        CREATOR,        //依据组创建者
        NICKNAME        //依据组创建者昵称
    }

    /**
     * 用户相关的组
     */
    public enum JoinType {
        CREATE,         //用户创建的组
        JOINED,         //用户加入的组
        CANJOIN         //用户可加入的组
    }

    /**
     * 组的过滤属性
     */
    public enum FilterField {
        GROUPNAME,       //分享组名称
        DESCRIPTION,     //分享组描述
        NICKNAME         //分享组创建者昵称
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        GroupSearchParameter that = (GroupSearchParameter)o;

        // The tags, userNames, joinTypes and filterFields arrays are compared by content in index
        // order. joinTypes {CREATE, JOINED} differs from {JOINED, CREATE}, and a null array equals
        // only another null.
        return new EqualsBuilder().appendSuper( super.equals( o ) ).append( tags, that.tags )
            .append( userNames, that.userNames ).append( isPublic, that.isPublic ).append( isEnabled, that.isEnabled )
            .append( orderBy, that.orderBy ).append( joinTypes, that.joinTypes )
            .append( currentUser, that.currentUser ).append( returnCreate, that.returnCreate )
            .append( returnJoined, that.returnJoined ).append( returnCanJoin, that.returnCanJoin )
            .append( filterFields, that.filterFields ).isEquals();
    }

    @Override
    public int hashCode(){
        // Uses the same field order as equals; the odd seeds 1011 and 1013 satisfy
        // HashCodeBuilder.
        return new HashCodeBuilder( 1011, 1013 ).appendSuper( super.hashCode() ).append( tags ).append( userNames )
            .append( isPublic ).append( isEnabled ).append( orderBy ).append( joinTypes ).append( currentUser )
            .append( returnCreate ).append( returnJoined ).append( returnCanJoin ).append( filterFields ).toHashCode();
    }
}

/*
 * Search criteria for resources shared in a group. It adds group id, resource id, name, type,
 * creator, tags, an id list, the current user and a sort key to SearchParameter. equals and
 * hashCode start from the parent's results and then cover all nine of these fields in the same
 * order. Arrays and lists are compared by content, so two separately built filters with the same
 * values are equal and hash alike.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 分享组分享的资源及搜索条件设置
 */
public class GroupResourceParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;
    /**
     * 所属资源的分享组Id
     */
    public Integer groupId;
    /**
     * 资源标识Id
     */
    public Integer resourceId;
    /**
     * 资源名称
     */
    public String resourceName;
    /**
     * 资源类型
     */
    public ResourceEntity.ResourceType        groupResourceType;
    /**
     * 当前登录用户
     */
    public User currentUser;
    /**
     * 资源id列表
     */
    public transient List<Integer>      resourceIds;

    /**
     * 资源创建者
     */
    public String                       resourceCreator;

    /**
     * 标签
     */
    public String[]                     tags;

    /**
     * 排序属性
     */
    public ResourceOrderBy orderBy;


    /**
     * Getters and setters exist for only four of the fields; the others are read and written
     * directly as public fields.
     */
    public ResourceEntity.ResourceType getGroupResourceType() {
        return groupResourceType;
    }

    public void setGroupResourceType( ResourceEntity.ResourceType groupResourceType ) {
        this.groupResourceType = groupResourceType;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId( Integer groupId ) {
        this.groupId = groupId;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId( Integer resourceId ) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName( String resourceName ) {
        this.resourceName = resourceName;
    }

    public enum ResourceOrderBy {
        RESOURCENAME,
        RESOURCECREATOR,
        UPDATETIME,
        VISITCOUNT,
        SOURCETYPE,
        NICKNAME
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        GroupResourceParameter that = (GroupResourceParameter)o;

        // EqualsBuilder compares the tags array element by element in index order, so {"a","b"}
        // and {"b","a"} differ. resourceIds is transient, so Java serialization skips it, yet it
        // still takes part in this comparison.
        return new EqualsBuilder().appendSuper( super.equals( o ) ).append( groupId, that.groupId )
            .append( resourceId, that.resourceId ).append( resourceName, that.resourceName )
            .append( groupResourceType, that.groupResourceType ).append( currentUser, that.currentUser )
            .append( resourceIds, that.resourceIds ).append( resourceCreator, that.resourceCreator )
            .append( tags, that.tags ).append( orderBy, that.orderBy ).isEquals();
    }

    @Override
    public int hashCode(){
        // Seeds 1011 and 1013 are odd, as HashCodeBuilder requires. The append order mirrors
        // equals, and tags is hashed by its elements, so equal filters get equal hashes.
        return new HashCodeBuilder( 1011, 1013 ).appendSuper( super.hashCode() ).append( groupId ).append( resourceId )
            .append( resourceName ).append( groupResourceType ).append( currentUser ).append( resourceIds )
            .append( resourceCreator ).append( tags ).append( orderBy ).toHashCode();
    }

}

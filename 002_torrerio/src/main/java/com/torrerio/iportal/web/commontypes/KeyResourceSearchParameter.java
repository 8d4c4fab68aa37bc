/*
 * Search parameters for key resource quotas. They filter by key id, resource name, resource type,
 * resource id and application id, with an optional sort key. Equality and hashing cover all six
 * fields plus the parent results.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * key与服务关系 检索参数
 */
public class KeyResourceSearchParameter extends SearchParameter {

    private static final long serialVersionUID = 1L;

    /**
     * 密钥资源排序枚举
     */
    public enum KeyResourceOrderBy {
        RESOURCE_TYPE, RESOURCE_NAME, USED_COUNT, UNUSED_COUNT;
    }
    
    /**
     * 密钥id
     */
    public int keycodeId;
    /**
     * 资源名称，用来做模糊查询
     */
    public String resourceName;
    /**
     * 密钥资源类型
     */
    public KeyResourceTypeEnum resourceType;
    /**
     * 资源id
     */
    public Integer resourceId;
    /**
     * 排序属性
     */
    public KeyResourceOrderBy orderBy;
    /**
     * 申请记录id
     */
    public int applyId;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        KeyResourceSearchParameter that = (KeyResourceSearchParameter) o;
        // keycodeId and applyId are primitives, so an unset filter is 0 and matches another unset
        // one. resourceId is an Integer and may be null.
        return new EqualsBuilder().appendSuper(super.equals(o)).append(keycodeId, that.keycodeId)
                .append(resourceName, that.resourceName).append(resourceType, that.resourceType)
                .append(resourceId, that.resourceId).append(orderBy, that.orderBy)
                .append(applyId, that.applyId).isEquals();
    }

    @Override
    public int hashCode() {
        // Feeds super.hashCode() in as a plain value rather than through appendSuper, and finishes
        // with hashCode, which equals toHashCode.
        return new HashCodeBuilder().append(super.hashCode()).append(keycodeId).append(resourceName).append(resourceType)
                .append(resourceId).append(orderBy).append(applyId).hashCode();
    }

}

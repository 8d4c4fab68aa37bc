/*
 * Filter for listing directories by level, parent, type, creator and sort order, plus flags that
 * ask for resource counts. equals and hashCode cover the same nine local fields and the inherited
 * ones, so filters with matching criteria can serve as the same map key.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DirectorySearchParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;

    public Integer dirLevel;
    public Integer parentDirId;
    public BasicDirInfo.DirectoryResourceType dirType;
    public DirOrderBy orderBy;
    public boolean isPersonal; // 是否为个人空间资源
    public String dirCreator; // 查询某个用户创建的目录
    public boolean queryResourceCount; // 是否要查询资源个数
    public boolean querySubDirResourceCount; // 是否要查询子目录中的资源个数
    public boolean queryPublicResource = false;// 是否查询公开资源，默认不查询

    /**
     * Sort keys a caller can pick; orderBy stays null when none is set.
     */
    public enum DirOrderBy {
        CREATETIME, UPDATETIME, WEIGHT
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DirectorySearchParameter parameter = (DirectorySearchParameter) o;

        // appendSuper runs first, so when the superclass fields differ the builder skips the later
        // comparisons and returns false. The boxed fields may be null, and two nulls compare
        // equal.
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(isPersonal, parameter.isPersonal)
                .append(queryResourceCount, parameter.queryResourceCount)
                .append(querySubDirResourceCount, parameter.querySubDirResourceCount)
                .append(queryPublicResource, parameter.queryPublicResource)
                .append(dirLevel, parameter.dirLevel)
                .append(parentDirId, parameter.parentDirId)
                .append(dirType, parameter.dirType)
                .append(orderBy, parameter.orderBy)
                .append(dirCreator, parameter.dirCreator)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // This appends the same nine fields as equals, in a different order; the order changes the
        // number but not the rule that equal filters hash alike.
        return new HashCodeBuilder(1011, 1013)
                .appendSuper(super.hashCode())
                .append(dirLevel)
                .append(parentDirId)
                .append(dirType)
                .append(orderBy)
                .append(isPersonal)
                .append(dirCreator)
                .append(queryResourceCount)
                .append(querySubDirResourceCount)
                .append(queryPublicResource)
                .toHashCode();
    }
}

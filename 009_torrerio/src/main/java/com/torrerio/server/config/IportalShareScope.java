/*
 * Serializable value holding three public flags, all false by default, for sharing portal
 * resources with users, groups or departments. The copy constructor takes each flag from its
 * source, while equals, hashCode and toString reflect over the instance fields, so a field added
 * later is covered by all three.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户资源可以分享给的对象：用户、群组、部门。
 */
public class IportalShareScope implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean toUser;
    public boolean toGroup;
    public boolean toDepartment;

    public IportalShareScope() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalShareScope(IportalShareScope source) {
        if (source == null) {
            return;
        }
        this.toUser = source.toUser;
        this.toGroup = source.toGroup;
        this.toDepartment = source.toDepartment;
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match is required, so an instance of a subclass never equals one of this
        // class.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

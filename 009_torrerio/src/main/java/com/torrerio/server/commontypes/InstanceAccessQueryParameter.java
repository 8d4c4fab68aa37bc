/*
 * Serializable query-condition type with no fields, following the same copy-constructor and
 * reflection pattern as the other parameter classes.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 查询服务实例访问记录的条件。
 */
public class InstanceAccessQueryParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public InstanceAccessQueryParameter() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public InstanceAccessQueryParameter(InstanceAccessQueryParameter source) {
        if (source == null) {
            // With no fields to copy, a null source and a non-null source give the same object
            // state.
            return;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // With no instance fields, any two objects of exactly this class are equal, and hashCode
        // gives them the same value.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public String toString() {
        // Prints as InstanceAccessQueryParameter[].
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

/*
 * Serializable setting with an enabled flag and a filter string, copied field by field and
 * compared, hashed and printed by reflection.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 查询过滤的设置：是否启用，以及过滤 SQL 查询条件的规则串。
 */
public class QueryFilterConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean enabled;
    public String filterString;

    public QueryFilterConfig() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public QueryFilterConfig(QueryFilterConfig source) {
        if (source == null) {
            return;
        }
        this.enabled = source.enabled;
        // String is immutable, so the copy shares the same filter text without being tied to the
        // source.
        this.filterString = source.filterString;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only for exactly this class with the same flag and filter string, two null strings
        // counting as equal.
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

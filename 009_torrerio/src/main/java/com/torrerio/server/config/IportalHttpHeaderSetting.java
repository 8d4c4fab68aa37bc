/*
 * Portal HTTP header setting: a default Access-Control-Allow-Origin value and an array of allowed
 * origins. The copy constructor gives the copy its own array, and equals, hashCode and toString
 * work by reflection over both fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户 HTTP 头的设置：默认的和按来源允许的 Access-Control-Allow-Origin。
 */
public class IportalHttpHeaderSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public String defaultAccessControlAllowOrigin;
    public String[] accessControlAllowOrigins;

    public IportalHttpHeaderSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalHttpHeaderSetting(IportalHttpHeaderSetting source) {
        if (source == null) {
            return;
        }
        this.defaultAccessControlAllowOrigin = source.defaultAccessControlAllowOrigin;
        // clone makes a new array of the same strings, so replacing an element in the copy leaves
        // the source array unchanged; a null array stays null.
        this.accessControlAllowOrigins = source.accessControlAllowOrigins == null ? null : source.accessControlAllowOrigins.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // EqualsBuilder compares the origin arrays element by element and in order, so the same
        // origins listed in a different order make two settings unequal.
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

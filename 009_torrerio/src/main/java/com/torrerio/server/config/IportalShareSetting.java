/*
 * Serializable share setting holding a flag for listing users and a nested scope. Equality,
 * hashing and text output reflect over both fields; for scope, reflectionEquals calls the scope's
 * own equals, so two settings with separate but equal scopes are equal.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户资源分享的设置：是否列出用户供选择，以及可分享的范围。
 */
public class IportalShareSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean allowListUsers;
    public IportalShareScope scope;

    public IportalShareSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalShareSetting(IportalShareSetting source) {
        if (source == null) {
            return;
        }
        this.allowListUsers = source.allowListUsers;
        // The copy points at the same scope object as the source, so a later change to that
        // scope's flags shows through both settings.
        this.scope = source.scope;
    }

    @Override
    public boolean equals(Object obj) {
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

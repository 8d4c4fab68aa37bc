/*
 * Serializable setting with an enable flag and a languages string, compared, hashed and printed by
 * reflection over both fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户的多语言设置：是否启用，以及支持的语言。
 */
public class IportalSupportMultiLanguages implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean enable;
    public String languages;

    public IportalSupportMultiLanguages() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalSupportMultiLanguages(IportalSupportMultiLanguages source) {
        if (source == null) {
            return;
        }
        this.enable = source.enable;
        // String is immutable, so sharing the reference leaves the copy independent; a null
        // languages stays null in the copy.
        this.languages = source.languages;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only if both are exactly this class and enable and languages
        // match, with two null languages counting as equal.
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

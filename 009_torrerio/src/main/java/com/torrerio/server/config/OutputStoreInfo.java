/*
 * Serializable type with no instance fields. Equality therefore reduces to the exact class check,
 * so any two instances of this class are equal, reflectionHashCode gives all of them the same
 * value, and the copy constructor has nothing to take from its source.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 分布式分析结果的输出存储信息，以 XML 形式整体保存在配置中。
 */
public class OutputStoreInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public OutputStoreInfo() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public OutputStoreInfo(OutputStoreInfo source) {
        if (source == null) {
            return;
        }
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

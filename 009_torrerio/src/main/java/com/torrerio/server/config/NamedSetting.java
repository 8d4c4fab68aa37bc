/*
 * Adds an alias to the name, so equality and hashing need both the name and the alias to match,
 * each compared null-safely.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 带别名的命名设置
 *
 */

public class NamedSetting extends Named implements Serializable {

    private static final long serialVersionUID = -2436553704856097540L;

    /**
     * 别名
     */
    public String alias;

    @Override
    public boolean equals(Object obj) {
        // A plain Named with the same name fails here, because the argument must be a NamedSetting
        // and its alias must also match.
        return obj == this
                || (obj instanceof NamedSetting && StringUtils.equals(((NamedSetting) obj).name, this.name)
                && StringUtils.equals(((NamedSetting) obj).alias, this.alias));
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1409231643, 1409231645).append(name).append(alias).toHashCode();
    }

}

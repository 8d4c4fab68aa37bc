/*
 * Gives a node a distinguishing name and bases equality and hashing only on that name, compared
 * null-safely, so two instances with null names are equal.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *为节点提供可唯一区分的名称
 *
 */

public class Named implements Serializable {
    private static final long serialVersionUID = -5039491073177736389L;
    /**
     * 名称
     */
    public String name;

    @Override
    public boolean equals(Object obj) {
        // instanceof accepts subclasses, so any Named subclass with the same name passes this
        // check.
        return obj == this
                || (obj instanceof Named && StringUtils.equals(((Named) obj).name, this.name));
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1504241401, 1504241403).append(name).toHashCode();
    }

}

/*
 * Base type whose equality and hash depend only on name. equals tests against Named rather than
 * the exact class, so instances of two different subclasses with the same name are equal, and two
 * null names count as equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 命名对象，具有属性 name（名称）。
 */
public abstract class Named implements Serializable {

    private static final long serialVersionUID = 4756133680756988706L;
    /**
     * 名称
     */
    public String name;

    @Override
    public boolean equals(Object obj) {
        return obj == this ||
                (obj instanceof Named && StringUtils.equals(((Named) obj).name, this.name));

    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1504241401, 1504241403).append(this.name).toHashCode();
    }
}

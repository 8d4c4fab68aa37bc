/*
 * Serializable name and type pair describing a cluster bean. It is exposed through getters and
 * setters and compared on both fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 集群中的 Bean 信息：名称与类型（类名）
 */
public class ClusterBeanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String type;

    public ClusterBeanInfo() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ClusterBeanInfo(ClusterBeanInfo other) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // getClass rejects subclasses and null. Identical references return true before any field
        // is read.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ClusterBeanInfo other = (ClusterBeanInfo) obj;
        // A null name or type equals only null, so a default-constructed pair equals another
        // default one.
        return new EqualsBuilder().append(name, other.name).append(type, other.type).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields in the same order as equals, keeping the hashes of equal
        // objects equal.
        return new HashCodeBuilder(2043, 2045).append(name).append(type).toHashCode();
    }
}

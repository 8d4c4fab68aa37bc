/*
 * Value type pairing a component type with an interface type; equality and hashing both use the
 * two fields, so instances work as map keys or set elements.
 */
package com.torrerio.server.host.webapp;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 实例类型
 *
 */
public class InstanceType {
    public String componentType;
    public String interfaceType;

    public InstanceType(String componentType, String interfaceType) {
        this.componentType = componentType;
        this.interfaceType = interfaceType;
    }

    public InstanceType() {
        // 空构造器
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances share a hash. The fields
        // are public and mutable, so changing one while the object is a hash key makes it
        // unreachable by lookup.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(componentType);
        builder.append(interfaceType);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InstanceType)) {
            return false;
        }
        return equalsInstance((InstanceType) object);
    }

    private boolean equalsInstance(InstanceType type) {
        // EqualsBuilder compares null fields without throwing: two null component types count as
        // equal.
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(componentType, type.componentType);
        eb.append(interfaceType, type.interfaceType);
        return eb.isEquals();
    }

    @Override
    public String toString() {
        // For example, ("map", "rest") gives "map/rest", and a null field prints as "null".
        return this.componentType + "/" + this.interfaceType;
    }
}

/*
 * Ties an alias to a type name and a config type name. Instances are compared and hashed by all
 * three strings.
 */
package com.torrerio.server.config;

import com.torrerio.services.util.CommonResource;
import com.torrerio.services.util.Preconditions;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TypeDefinition {
    public String alias;
    public String type;
    public String configType;

    public TypeDefinition() {
    }

    /**
     * Checks for null through Preconditions.ensureNotNull, with a message from
     * CommonResource.nullArg, before copying anything. The three strings are then assigned
     * directly.
     */
    public TypeDefinition(TypeDefinition other) {
        Preconditions.ensureNotNull(other, CommonResource.nullArg("TypeDefinition"));
        this.alias = other.alias;
        this.type = other.type;
        this.configType = other.configType;
    }

    public int hashCode() {
        return (new HashCodeBuilder()).append(this.alias).append(this.type).append(this.configType).toHashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            TypeDefinition other = (TypeDefinition) obj;
            // build() returns the same result as isEquals(). A null field equals only null.
            return (new EqualsBuilder()).append(this.alias, other.alias).append(this.type, other.type).append(this.configType, other.configType).build();
        }
    }
}

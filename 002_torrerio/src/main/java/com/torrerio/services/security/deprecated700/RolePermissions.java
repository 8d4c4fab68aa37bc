/*
 * Groups a publish flag with two MixedPermissions, one for instance access and one for component
 * management. The copy constructor rebuilds each non-null MixedPermissions through its own copy
 * constructor, so no arrays are shared with the source. Equality and hashing delegate to
 * MixedPermissions, so both ignore entry order.
 */
package com.torrerio.services.security.deprecated700;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RolePermissions implements Serializable {
    private static final long serialVersionUID = -2465225786522813164L;

    public boolean publishEnabled = false;
    public MixedPermissions instanceAccessPermissions;
    public MixedPermissions componentManagerPermissions;

    public RolePermissions(RolePermissions copy) {
        if (copy == null) {
            throw new IllegalArgumentException("rolePermissions null");
        }
        this.publishEnabled = copy.publishEnabled;
        if (copy.instanceAccessPermissions != null) {
            this.instanceAccessPermissions = new MixedPermissions(copy.instanceAccessPermissions);
        }
        if (copy.componentManagerPermissions != null) {
            this.componentManagerPermissions = new MixedPermissions(copy.componentManagerPermissions);
        }
    }

    public RolePermissions() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RolePermissions)) {
            return false;
        }
        RolePermissions permissions = (RolePermissions) obj;
        // Comparing the nested objects calls MixedPermissions.equals, which sorts their arrays in
        // place on both sides.
        return new EqualsBuilder().append(this.publishEnabled, permissions.publishEnabled).append(this.instanceAccessPermissions, permissions.instanceAccessPermissions).append(this.componentManagerPermissions, permissions.componentManagerPermissions).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashing the nested objects calls MixedPermissions.hashCode, which also sorts, so this
        // hash stays consistent with equals.
        return new HashCodeBuilder(1304210435, 1304210437).append(this.publishEnabled).append(this.instanceAccessPermissions).append(this.componentManagerPermissions).toHashCode();
    }
}

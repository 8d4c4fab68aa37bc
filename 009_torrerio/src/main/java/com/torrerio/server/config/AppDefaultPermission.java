/*
 * Pairs a portal application type with the permission that a new application of that type
 * receives. The copy constructor, equals and hashCode work over these two fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 某类门户应用新建时的默认权限。
 */
public class AppDefaultPermission implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 默认权限：私有、公开可编辑、公开只读、公开可检索。 */
    public enum PermissionType {
        PRIVATE, PUBLIC_EDIT, PUBLIC_VIEW, PUBLIC_SEARCH
    }

    public PortalAppType portalAppType;
    public PermissionType permissionType;

    public AppDefaultPermission() {
    }

    /**
     * A null source leaves both fields null, the same as the no-arg constructor.
     */
    public AppDefaultPermission(AppDefaultPermission source) {
        if (source != null) {
            this.portalAppType = source.portalAppType;
            this.permissionType = source.permissionType;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass rather than using instanceof stops an instance of a subclass from
        // equalling an instance of this class.
        return obj != null && obj.getClass() == getClass() && EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}

/*
 * Holds the portal application settings as public fields. A copy constructor gives each copy its
 * own list and array, and equals, hashCode and toString reflect over every non-static field.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户应用的配置：新建应用的默认权限，以及只有管理员可以编辑的应用类型。
 */
public class AppsConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<AppDefaultPermission> newResourceDefaultPermission;
    public PortalAppType[] editableAppsLimitToAdmin;

    public AppsConfig() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public AppsConfig(AppsConfig source) {
        if (source == null) {
            return;
        }
        // The copy gets its own ArrayList, so adding or removing entries leaves the source
        // untouched, but the AppDefaultPermission elements themselves are shared.
        this.newResourceDefaultPermission = source.newResourceDefaultPermission == null ? null : new java.util.ArrayList<>(source.newResourceDefaultPermission);
        // clone gives a new array holding the same enum constants; null stays null.
        this.editableAppsLimitToAdmin = source.editableAppsLimitToAdmin == null ? null : source.editableAppsLimitToAdmin.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // EqualsBuilder compares the list with List.equals and the array element by element, so a
        // fresh copy equals its source.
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

/*
 * Holds the portal's list of map applications. A copy constructor copies the list, and equals,
 * hashCode and toString work by reflection over it.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.List;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 门户的地图应用列表。
 */
public class IportalMapAppsSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<IportalMapAppInfo> mapApps;

    public IportalMapAppsSetting() {
    }

    /**
     * A copy; a null source gives the defaults. Lists and arrays are copied one level deep.
     */
    public IportalMapAppsSetting(IportalMapAppsSetting source) {
        // A null source leaves mapApps null, not an empty list.
        if (source == null) {
            return;
        }
        // The new ArrayList separates adding and removing entries from the source, but each
        // IportalMapAppInfo element stays shared with it.
        this.mapApps = source.mapApps == null ? null : new java.util.ArrayList<>(source.mapApps);
    }

    @Override
    public boolean equals(Object obj) {
        // The lists are compared with List.equals, so the same entries in a different order make
        // two settings unequal.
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

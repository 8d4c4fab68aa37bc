/*
 * Holds extra account data (groups, roles, arbitrary properties and a description) with value
 * equality over all four fields.
 */
package com.torrerio.services.security;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 拓展用户信息
 *
 */
public class ExtendedUserInfo {
    /**
     * Defaults are the shared immutable empty collections, so callers must assign their own
     * collection before adding entries.
     */
    public Set<String> groups = Collections.emptySet();
    public Set<String> roles = Collections.emptySet();
    public Map<String, Object> properties = Collections.emptyMap();
    public String description;

    /**
     * Equality compares the same four fields that hashCode hashes, which keeps the two consistent
     * for use as map keys or set members.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ExtendedUserInfo)) {
            return false;
        }

        ExtendedUserInfo extendedUserInfo = (ExtendedUserInfo) obj;

        EqualsBuilder builder = new EqualsBuilder();

        builder.append(this.groups, extendedUserInfo.groups);
        builder.append(this.roles, extendedUserInfo.roles);
        builder.append(this.properties, extendedUserInfo.properties);
        builder.append(this.description, extendedUserInfo.description);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.groups);
        builder.append(this.roles);
        builder.append(this.properties);
        builder.append(this.description);
        return builder.toHashCode();
    }
}

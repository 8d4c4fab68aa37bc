/*
 * Describes who may reach a resource: an access type plus lists of permitted and denied roles. The
 * constructors replace null role arrays with empty ones and copy the arrays they are given.
 * Equality ignores role order, because equals and hashCode sort the arrays in place before
 * comparing or hashing.
 */
package com.torrerio.services.security.deprecated700;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AuthorizeSetting implements Serializable {
    private static final long serialVersionUID = 85824313837419799L;

    private static final NullSupportComparator stringComparator = new NullSupportComparator();

    public AuthorizeType type;
    public String[] permittedRoles;
    public String[] deniedRoles;

    /**
     * Unlike the three-argument constructor, this one keeps a null type from the source as null
     * rather than turning it into PUBLIC.
     */
    public AuthorizeSetting(AuthorizeSetting copy) {
        this.type = copy.type;
        this.permittedRoles = copy.permittedRoles == null ? new String[0] : Arrays.copyOf(copy.permittedRoles, copy.permittedRoles.length);
        this.deniedRoles = copy.deniedRoles == null ? new String[0] : Arrays.copyOf(copy.deniedRoles, copy.deniedRoles.length);
    }

    public AuthorizeSetting(AuthorizeType type, String[] permittedRoles, String[] deniedRoles) {
        this.type = type == null ? AuthorizeType.PUBLIC : type;
        this.permittedRoles = permittedRoles == null ? new String[0] : Arrays.copyOf(permittedRoles, permittedRoles.length);
        this.deniedRoles = deniedRoles == null ? new String[0] : Arrays.copyOf(deniedRoles, deniedRoles.length);
    }

    public AuthorizeSetting() {
        this.type = AuthorizeType.PUBLIC;
        this.permittedRoles = new String[0];
        this.deniedRoles = new String[0];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthorizeSetting)) {
            return false;
        }
        AuthorizeSetting setting = (AuthorizeSetting) obj;
        // The other object's arrays are sorted in place too, so calling equals reorders the stored
        // roles on both sides; {"b","a"} and {"a","b"} both become {"a","b"} and compare equal.
        if (this.permittedRoles != null && setting.permittedRoles != null) {
            Arrays.sort(this.permittedRoles, stringComparator);
            Arrays.sort(setting.permittedRoles, stringComparator);
        }
        if (this.deniedRoles != null && setting.deniedRoles != null) {
            Arrays.sort(this.deniedRoles, stringComparator);
            Arrays.sort(setting.deniedRoles, stringComparator);
        }
        return new EqualsBuilder().append(this.type, setting.type).append(this.permittedRoles, setting.permittedRoles).append(this.deniedRoles, setting.deniedRoles).isEquals();
    }

    @Override
    public int hashCode() {
        // Sorting here, as in equals, makes objects with the same roles in a different order
        // produce the same hash.
        if (this.permittedRoles != null) {
            Arrays.sort(this.permittedRoles, stringComparator);
        }

        if (this.deniedRoles != null) {
            Arrays.sort(this.deniedRoles, stringComparator);
        }
        return new HashCodeBuilder(1303220935, 1303220937).append(this.type).append(this.permittedRoles).append(this.deniedRoles).toHashCode();
    }

    private static class NullSupportComparator implements Comparator<String> {

        @Override
        public int compare(String o1, String o2) {
            // Nulls sort before any string and two nulls are equal, so {"b", null, "a"} sorts to
            // {null, "a", "b"} without a NullPointerException.
            return o1 != null ? (o2 != null ? o1.compareTo(o2) : 1) : (o2 != null ? -1 : 0);
        }
    }

    @Override
    public String toString() {
        // Prints every field, including the role arrays, by reflection.
        return new ReflectionToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).toString();
    }

}

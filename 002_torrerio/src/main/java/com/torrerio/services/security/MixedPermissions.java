package com.torrerio.services.security;

import com.torrerio.services.util.NullSupportStringComparator;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Holds a pair of permission lists, permitted and denied. Equality and hashing ignore element
 * order because both sort the arrays in place with a null-tolerant comparator before comparing.
 * The copy constructor gives the new object its own arrays.
 */
public class MixedPermissions implements Serializable {
    private static final long serialVersionUID = 6288301327361994363L;
    /**
     * Sorts arrays that may contain null entries without failing.
     */
    private static final NullSupportStringComparator stringComparator = NullSupportStringComparator.getInstance();
    /**
     * Defaults to empty arrays, so a new object never starts with null lists; the fields are
     * public and may still be set to null.
     */
    public String[] permitted = new String[0];
    public String[] denied = new String[0];

    public MixedPermissions() {
    }

    /**
     * Copies each non-null array into a new array; a null array in the source leaves this copy's
     * empty default.
     */
    public MixedPermissions(final MixedPermissions mixedPermissions) {
        if (mixedPermissions == null) {
            throw new IllegalArgumentException("rolePermissions null");
        }
        if (mixedPermissions.permitted != null) {
            final int size = mixedPermissions.permitted.length;
            this.permitted = new String[size];
            System.arraycopy(mixedPermissions.permitted, 0, this.permitted, 0, size);
        }

        if (mixedPermissions.denied != null) {
            final int size = mixedPermissions.denied.length;
            this.denied = new String[size];
            System.arraycopy(mixedPermissions.denied, 0, this.denied, 0, size);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof MixedPermissions)) {
            return false;
        } else {
            MixedPermissions rolePermissionsToCompare = (MixedPermissions) obj;
            // Sorting happens in place on both objects, so equals reorders their arrays. It only
            // sorts when both sides are non-null; otherwise the comparison below sees the unsorted
            // arrays.
            if (this.permitted != null && rolePermissionsToCompare.permitted != null) {
                Arrays.sort(this.permitted, stringComparator);
                Arrays.sort(rolePermissionsToCompare.permitted, stringComparator);
            }
            if (this.denied != null && rolePermissionsToCompare.denied != null) {
                Arrays.sort(this.denied, stringComparator);
                Arrays.sort(rolePermissionsToCompare.denied, stringComparator);
            }
            // Compares arrays element by element after sorting, so permitted {"b","a"} equals
            // permitted {"a","b"}.
            return new EqualsBuilder().append(this.permitted, rolePermissionsToCompare.permitted).append(this.denied, rolePermissionsToCompare.denied).isEquals();
        }
    }

    @Override
    public int hashCode() {
        if (this.permitted != null) {
            // Sorts in place, the same way equals does, so objects that are equal also produce the
            // same hash.
            Arrays.sort(this.permitted, stringComparator);
        }
        if (this.denied != null) {
            Arrays.sort(this.denied, stringComparator);
        }
        // HashCodeBuilder requires both seed numbers to be odd; these two are.
        return new HashCodeBuilder(1303210437, 1303210439).append(this.permitted).append(this.denied).toHashCode();
    }

    @Override
    public String toString() {
        // Reflection lists both array fields with their contents.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}

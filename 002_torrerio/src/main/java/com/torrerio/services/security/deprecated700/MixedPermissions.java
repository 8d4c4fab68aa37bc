/*
 * Holds a pair of string lists, permitted and denied, which start as empty arrays. The copy
 * constructor duplicates both arrays. Equality ignores element order, because equals and hashCode
 * first sort the arrays in place with the shared comparator.
 */
package com.torrerio.services.security.deprecated700;

import com.torrerio.services.util.NullSupportStringComparator;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MixedPermissions implements Serializable {
    private static final long serialVersionUID = 6288301327361994363L;

    private static final NullSupportStringComparator stringComparator = NullSupportStringComparator.getInstance();

    public String[] permitted = new String[0];
    public String[] denied = new String[0];

    public MixedPermissions() {
    }

    public MixedPermissions(MixedPermissions copy) {
        // A null source is rejected outright; null arrays inside the source leave this object's
        // empty defaults in place.
        if (copy == null) {
            throw new IllegalArgumentException("rolePermissions null");
        }
        if (copy.permitted != null) {
            this.permitted = new String[copy.permitted.length];
            System.arraycopy(copy.permitted, 0, this.permitted, 0, copy.permitted.length);
        }
        if (copy.denied != null) {
            this.denied = new String[copy.denied.length];
            System.arraycopy(copy.denied, 0, this.denied, 0, copy.denied.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MixedPermissions)) {
            return false;
        }
        MixedPermissions mixedPermissions = (MixedPermissions) obj;
        // The other object's arrays are sorted too, so after equals both sides hold sorted arrays;
        // {"write","read"} and {"read","write"} then compare equal element by element.
        if (this.permitted != null && mixedPermissions.permitted != null) {
            Arrays.sort(this.permitted, stringComparator);
            Arrays.sort(mixedPermissions.permitted, stringComparator);
        }
        if (this.denied != null && mixedPermissions.denied != null) {
            Arrays.sort(this.denied, stringComparator);
            Arrays.sort(mixedPermissions.denied, stringComparator);
        }
        return new EqualsBuilder().append(this.permitted, mixedPermissions.permitted).append(this.denied, mixedPermissions.denied).isEquals();
    }

    @Override
    public int hashCode() {
        // Sorting before hashing keeps the hash consistent with equals when the same entries come
        // in any order.
        if (this.permitted != null) {
            Arrays.sort(this.permitted, stringComparator);
        }
        if (this.denied != null) {
            Arrays.sort(this.denied, stringComparator);
        }
        return new HashCodeBuilder(1303210437, 1303210439).append(this.permitted).append(this.denied).toHashCode();
    }
}

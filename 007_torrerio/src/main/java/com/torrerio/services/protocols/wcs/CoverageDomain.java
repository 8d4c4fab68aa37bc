/*
 * Wraps a single SpatialDomain, copying it through SpatialDomain's copy constructor and comparing
 * and hashing by that one field.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CoverageDomain {
    public SpatialDomain spatialDomain;

    public CoverageDomain() {

    }

    public CoverageDomain(CoverageDomain coverageDomain) {
        if (coverageDomain == null)
            throw new IllegalArgumentException();
        // An absent spatial domain stays null in the copy; two domains that both hold null compare
        // equal.
        if (coverageDomain.spatialDomain != null) {
            spatialDomain = new SpatialDomain(coverageDomain.spatialDomain);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        // Returns true because the superclass is Object, leaving the decision to equalsFields;
        // Object.equals would accept only the same instance.
        return CoverageDomain.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        CoverageDomain obj = null;
        if (! (other instanceof CoverageDomain)) {
            return false;
        }
        obj = (CoverageDomain) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(spatialDomain, obj.spatialDomain);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(11135, 11137);
        builder.append(spatialDomain);
        return builder.toHashCode();
    }
}

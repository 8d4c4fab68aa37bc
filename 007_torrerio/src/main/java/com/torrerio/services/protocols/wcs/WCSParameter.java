/*
 * Bundles the arguments that WCS.getCoverage receives. The copy constructor rebuilds the only
 * mutable nested object, and equals and hashCode read the same six fields, so equal parameter
 * objects hash alike.
 */
package com.torrerio.services.protocols.wcs;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WCSParameter {

    public BoundingBox boundingBox;
    public String format;
    /**
     * Unset sizes stay 0, so an unset width compares equal to an explicit 0.
     */
    public int width;
    public int height;
    public String identifier;
    public boolean store;

    public WCSParameter() {

    }

    /**
     * Only the bounding box is rebuilt. Strings are immutable and primitives copy by value, so the
     * result shares nothing mutable with the source.
     */
    public WCSParameter(WCSParameter obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        } else {
            this.identifier = obj.identifier;
            if (obj.boundingBox != null) {
                this.boundingBox = new BoundingBox(obj.boundingBox);
            }
            this.format = obj.format;
            this.store = obj.store;
            this.width = obj.width;
            this.height = obj.height;

        }
    }

    @Override
    public boolean equals(Object object) {
        return object == this || isSuperEqual(object) && equalsFields(object);
    }

    /**
     * This is always true here, since the superclass is Object.
     */
    private boolean isSuperEqual(Object object) {
        return WCSParameter.class.getSuperclass().equals(Object.class) || super.equals(object);
    }

    private boolean equalsFields(Object object) {
        if (!(object instanceof WCSParameter)) {
            return false;
        }

        WCSParameter rhs = (WCSParameter) object;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.identifier, rhs.identifier);
        equalsBuilder.append(this.boundingBox, rhs.boundingBox);
        equalsBuilder.append(this.format, rhs.format);
        equalsBuilder.append(this.store, rhs.store);
        equalsBuilder.append(this.width, rhs.width);
        equalsBuilder.append(this.height, rhs.height);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd and non-zero.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11157, 11159);
        hashCodeBuilder.append(this.identifier);
        hashCodeBuilder.append(this.boundingBox);
        hashCodeBuilder.append(this.format);
        hashCodeBuilder.append(this.store);
        hashCodeBuilder.append(this.width);
        hashCodeBuilder.append(this.height);

        return hashCodeBuilder.toHashCode();
    }

}

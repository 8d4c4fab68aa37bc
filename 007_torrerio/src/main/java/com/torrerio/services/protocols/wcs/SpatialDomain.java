/*
 * Holds the spatial extent of a WCS coverage as a list of bounding boxes plus a grid CRS. It has a
 * deep-copy constructor and value-based equality, and equals and hashCode read the same two
 * fields, so equal domains always hash alike.
 */
package com.torrerio.services.protocols.wcs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpatialDomain {
    public List<BoundingBox> boundingBoxList;
    public GridCRS gridCRS;

    public SpatialDomain() {

    }

    /**
     * Rebuilds every bounding box and the grid CRS through their own copy constructors, so the
     * copy and the source share no nested objects. Null fields stay null, and a null source throws
     * IllegalArgumentException.
     */
    public SpatialDomain(SpatialDomain obj) {
        if (obj == null) {
            throw new IllegalArgumentException();
        } else {
            if (obj.boundingBoxList != null) {
                this.boundingBoxList = new ArrayList<>();
                for (BoundingBox item : obj.boundingBoxList) {
                    this.boundingBoxList.add(new BoundingBox(item));
                }
            }
            if (obj.gridCRS != null) {
                this.gridCRS = new GridCRS(obj.gridCRS);
            }

        }
    }

    @Override
    public boolean equals(Object object) {
        return object == this || isSuperEqual(object) && equalsFields(object);
    }

    /**
     * The superclass is Object, so the first clause is true and super.equals, which is identity,
     * is never reached.
     */
    private boolean isSuperEqual(Object object) {
        return SpatialDomain.class.getSuperclass().equals(Object.class) || super.equals(object);
    }

    private boolean equalsFields(Object object) {
        if (!(object instanceof SpatialDomain)) {
            return false;
        }

        SpatialDomain rhs = (SpatialDomain) object;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.boundingBoxList, rhs.boundingBoxList);
        equalsBuilder.append(this.gridCRS, rhs.gridCRS);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs a non-zero odd initial value and multiplier, or it throws
        // IllegalArgumentException.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(11151, 11153);
        hashCodeBuilder.append(this.boundingBoxList);
        hashCodeBuilder.append(this.gridCRS);

        return hashCodeBuilder.toHashCode();
    }
}

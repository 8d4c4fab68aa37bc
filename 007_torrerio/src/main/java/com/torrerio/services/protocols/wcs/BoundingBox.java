/*
 * Describes a rectangle by two corner points, a coordinate reference system string and a dimension
 * count, with a copy constructor and field-by-field equality. Corners are copied through Point2D's
 * own copy constructor, and equals and hashCode walk the same four fields in the same order.
 */
package com.torrerio.services.protocols.wcs;

import com.torrerio.services.components.commontypes.Point2D;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BoundingBox {
    public Point2D lowerCorner;
    public Point2D upperCorner;
    public String crs;
    public int dimensions;

    public BoundingBox() {

    }

    /**
     * Fills only the corners; crs stays null and dimensions stays 0, so a box built here equals
     * another only if that one also has a null crs and 0 dimensions.
     */
    public BoundingBox(double minx, double miny, double maxx, double maxy) {
        lowerCorner = new Point2D(minx, miny);
        upperCorner = new Point2D(maxx, maxy);
    }

    public BoundingBox(BoundingBox boundingBox) {
        if (boundingBox == null)
            throw new IllegalArgumentException();

        // Each corner is copied only when present, so a missing corner stays null in the copy
        // instead of being passed to Point2D's copy constructor.
        if (boundingBox.lowerCorner != null) {
            lowerCorner = new Point2D(boundingBox.lowerCorner);
        }
        if (boundingBox.upperCorner != null) {
            upperCorner = new Point2D(boundingBox.upperCorner);
        }
        crs = boundingBox.crs;
        dimensions = boundingBox.dimensions;
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (superEquals(other) && equalsFields(other));
    }

    private boolean superEquals(Object other) {
        return BoundingBox.class.getSuperclass().equals(Object.class) || super.equals(other);
    }

    private boolean equalsFields(Object other) {
        BoundingBox obj = null;
        if (! (other instanceof BoundingBox)) {
            return false;
        }
        obj = (BoundingBox) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(lowerCorner, obj.lowerCorner);
        builder.append(upperCorner, obj.upperCorner);
        builder.append(crs, obj.crs);
        builder.append(dimensions, obj.dimensions);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The two odd numbers seed the hash; changing them changes every hash value but not which
        // objects are equal.
        HashCodeBuilder builder = new HashCodeBuilder(11123, 11125);
        builder.append(lowerCorner);
        builder.append(upperCorner);
        builder.append(crs);
        builder.append(dimensions);
        return builder.toHashCode();
    }
}

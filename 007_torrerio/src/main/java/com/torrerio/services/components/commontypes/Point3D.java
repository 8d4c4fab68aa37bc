/*
 * Adds a z coordinate to Point2D and overrides equality, hashing and text so that all three
 * coordinates count, giving for example [1.0,2.0,3.0]. The inherited offset moves only x and y.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维点
 */
public class Point3D extends Point2D {

    private static final long serialVersionUID = 1L;

    /**
     * z坐标
     */
    public double z;

    public Point3D() {
        super();
    }

    public Point3D(double x, double y, double z) {
        super(x, y);
        this.z = z;
    }

    public Point3D(Point3D point3D) {
        // The Point2D copy constructor copies x and y, so only z is set here.
        super(point3D);
        this.z = point3D.z;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact-class check matches the one in Point2D.equals, so the two classes never
        // compare equal in either direction.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Point3D rhs = (Point3D) obj;
        return new EqualsBuilder().append(this.x, rhs.x).append(this.y, rhs.y).append(this.z, rhs.z).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1313, 1317).append(this.x).append(this.y).append(this.z).toHashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("[").append(this.x).append(",").append(this.y).append(",").append(this.z).append("]")
                .toString();
    }
}

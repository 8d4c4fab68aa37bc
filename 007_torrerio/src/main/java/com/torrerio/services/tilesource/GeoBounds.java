/*
 * A serializable rectangle held as four public double edges with value equality. The copy
 * constructor copies each edge. equals requires exactly the same class, so an instance of a
 * subclass never equals a plain GeoBounds. EqualsBuilder compares the doubles through
 * Double.doubleToLongBits, so NaN equals NaN while 0.0 and -0.0 differ.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 平面范围框
 * 
 * <p>对象的比较只涉及上下左右四个边界值
 */
public class GeoBounds implements Serializable {

    private static final long serialVersionUID = 1L;

    public double bottom, left, right, top;

    public GeoBounds() {
    }

    /**
     * A null argument throws NullPointerException.
     */
    public GeoBounds(GeoBounds geoBounds) {
        this.bottom = geoBounds.bottom;
        this.left = geoBounds.left;
        this.right = geoBounds.right;
        this.top = geoBounds.top;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Comparing classes rather than using instanceof keeps equals symmetric between this class
        // and any subclass.
        if (getClass() != obj.getClass())
            return false;
        GeoBounds md = (GeoBounds) obj;
        return new EqualsBuilder()
                .append(this.bottom, md.bottom)
                .append(this.left, md.left)
                .append(this.right, md.right)
                .append(this.top, md.top)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash uses the same four edges as equals, so equal bounds hash alike.
        HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
        builder.append(this.bottom);
        builder.append(this.left);
        builder.append(this.right);
        builder.append(this.top);
        return builder.toHashCode();
    }
}

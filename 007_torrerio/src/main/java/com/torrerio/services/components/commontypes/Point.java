/*
 * Integer x/y point with equality and hashing by value and a text form such as [3,4] for x 3 and y
 * 4.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 像素坐标点（整型）
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    public int x;

    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Throws NullPointerException when point is null.
     */
    public Point(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. Unlike the exact-class checks used by the other types
        // here, it lets an instance of a subclass compare equal on x and y alone.
        if (!(obj instanceof Point)) {
            return false;
        }
        Point rhs = (Point) obj;
        return new EqualsBuilder().append(this.x, rhs.x).append(this.y, rhs.y).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1213, 1215).append(this.x).append(this.y).toHashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("[").append(this.x).append(",").append(this.y).append("]").toString();
    }
}

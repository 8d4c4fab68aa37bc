/*
 * Holds two switches for a latitude/longitude grid: whether the grid is shown and whether its text
 * is shown, both false by default. copy builds a new instance through the copy constructor, which
 * rejects null with the localized constructor.argument.null message. Equality and hashing use both
 * flags.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 经纬度网格
 */
public class LatLonGrid implements Serializable {
    private static final ResourceManager resource =
        ResourceManager.getCommontypesResource();

    /**
     * 是否显示经纬度网格文本，默认为 <code>false</code>。
     *
     * @see #visible
     */
    public boolean textVisible;

    /**
     * 是否显示经纬度网格，默认为 <code>false</code>。
     */
    public boolean visible;

    public LatLonGrid() {
        super();
    }

    /**
     * 复制构造函数。
     *
     * @param latLonGrid
     *            指定要复制的经纬度网格。
     */
    public LatLonGrid(LatLonGrid latLonGrid) {
        super();
        if (latLonGrid == null) {
            throw new IllegalArgumentException(resource.getMessage(
                                "constructor.argument.null", LatLonGrid.class.getName()));
        }
        this.visible = latLonGrid.visible;
        this.textVisible = latLonGrid.textVisible;
    }

    /**
     * 拷贝一个对象。
     *
     * @return 与当前实例内容相同的新实例。
     */
    public final LatLonGrid copy() {
        // Declared final so subclasses cannot change it; it always returns a plain LatLonGrid
        // built from this one's two flags.
        return new LatLonGrid(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain LatLonGrid.
        if (object.getClass() != getClass()) {
            return false;
        }

        LatLonGrid rhs = (LatLonGrid) object;

        return new EqualsBuilder()
                   .append(this.textVisible, rhs.textVisible)
                   .append(this.visible, rhs.visible)
                   .isEquals();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        // Hashes the same two flags that equals compares, keeping the two methods consistent.
        return new HashCodeBuilder(1009, 1011)
                   .append(this.textVisible)
                   .append(this.visible)
                   .toHashCode();
    }

}

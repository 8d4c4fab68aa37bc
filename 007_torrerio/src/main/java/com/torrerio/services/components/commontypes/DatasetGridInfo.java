/*
 * Extends DatasetInfo with raster grid properties: block size, dimensions, value range, no-value
 * marker and pixel format. The copy constructor, equals and hashCode each handle the DatasetInfo
 * part first and then the seven grid fields in the same order. Keep those three lists in step when
 * a field is added.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DatasetGridInfo extends DatasetInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int blockSize;

    public int height;

    public int width;

    public double minValue;

    public double maxValue;

    public double noValue;

    public PixelFormat pixelFormat;

    public DatasetGridInfo() {
        super();
    }

    /**
     * Copies the seven grid fields after super(other); each is a primitive or a single reference,
     * so nothing is cloned.
     */
    public DatasetGridInfo(DatasetGridInfo other) {
        super(other);
        this.blockSize = other.blockSize;
        this.height = other.height;
        this.width = other.width;
        this.minValue = other.minValue;
        this.maxValue = other.maxValue;
        this.noValue = other.noValue;
        this.pixelFormat = other.pixelFormat;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matching getClass rather than using instanceof keeps a grid description from ever
        // equalling another DatasetInfo subclass.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        DatasetGridInfo rhs = (DatasetGridInfo) obj;
        // appendSuper folds in DatasetInfo's equality first. EqualsBuilder compares doubles
        // through Double.doubleToLongBits, so two NaN noValue entries match while 0.0 and -0.0 do
        // not.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.blockSize, rhs.blockSize)
                .append(this.height, rhs.height)
                .append(this.width, rhs.width)
                .append(this.minValue, rhs.minValue)
                .append(this.maxValue, rhs.maxValue)
                .append(this.noValue, rhs.noValue)
                .append(this.pixelFormat, rhs.pixelFormat).isEquals();
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and adds the same fields as equals, so equal objects get
        // equal codes.
        return new HashCodeBuilder(2071, 2073).appendSuper(super.hashCode())
                .append(this.blockSize)
                .append(this.height)
                .append(this.width)
                .append(this.minValue)
                .append(this.maxValue)
                .append(this.noValue)
                .append(this.pixelFormat).toHashCode();
    }
}

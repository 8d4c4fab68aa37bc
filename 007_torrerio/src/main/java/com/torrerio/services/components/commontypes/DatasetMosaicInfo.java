/*
 * Extends dataset information with raster height, width, pixel format and band count for a mosaic
 * dataset. Its copy constructor, equals, hashCode and copy each run the DatasetInfo version first
 * and then add these four fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * DatasetMosaic 类。
 */
public class DatasetMosaicInfo extends DatasetInfo {
    /**
     * 版本号。
     */
    private static final long serialVersionUID = 7072712971873218752L;

    /**
     * 数据集的高度。
     */
    public int height;
    /**
     * 数据集的宽度。
     */
    public int width;
    /**
     * 数据集像素格式。
     */
    public PixelFormat pixelFormat;
    /**
     * 数据集的波段的个数。
     */
    public int bandCount;

    public DatasetMosaicInfo() {
        super();
    }

    /**
     * 复制构造函数。
     *
     * @param other 要复制的数据集对象。
     */
    public DatasetMosaicInfo(DatasetMosaicInfo other) {
        // super(other) throws IllegalArgumentException for a null argument before the field reads
        // below could fail.
        super(other);
        this.height = other.height;
        this.width = other.width;
        this.pixelFormat = other.pixelFormat;
        this.bandCount = other.bandCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DatasetMosaicInfo)) {
            return false;
        }

        DatasetMosaicInfo other = (DatasetMosaicInfo) obj;
        // Because of the instanceof check above, the inherited comparison only runs against
        // another DatasetMosaicInfo.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.height, other.height)
                .append(this.width, other.width)
                .append(this.pixelFormat, other.pixelFormat)
                .append(this.bandCount, other.bandCount)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(5, 7)
                .append(super.hashCode())
                .append(this.height)
                .append(this.width)
                .append(this.pixelFormat)
                .append(this.bandCount)
                .toHashCode();
    }

    @Override
    public DatasetInfo copy() {
        // Overridden so that copying through a DatasetInfo reference keeps height, width, pixel
        // format and band count.
        return new DatasetMosaicInfo(this);
    }
}

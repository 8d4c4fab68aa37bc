/*
 * Pairs a pixel location in the video, a java.awt.Point, with its matching 3D spatial point, as
 * one element of a calibration point list. equals and hashCode cover both fields, null-safely
 * through the Commons Lang builders.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CalibrationPoint implements Serializable {
    private static final long serialVersionUID = 202403131907L;
    /**
     * 视频坐标点
     */
    public java.awt.Point videoPoint;
    /**
     * 空间坐标点
     */
    public Point3D spatialPoint;

    @Override
    public int hashCode() {
        // Seeded with the odd pair 20241615/20241617. A null field contributes the builder's null
        // marker rather than failing.
        return new HashCodeBuilder(20241615, 20241617)
                .append(this.videoPoint)
                .append(this.spatialPoint)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CalibrationPoint)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        CalibrationPoint typedObj = (CalibrationPoint) obj;
        // java.awt.Point compares x and y, so two pairs with the same pixel and equal spatial
        // points are equal.
        EqualsBuilder builder = new EqualsBuilder()
                .append(this.videoPoint, typedObj.videoPoint)
                .append(this.spatialPoint, typedObj.spatialPoint);

        return builder.isEquals();
    }
}

/*
 * Pairs a full-extent rectangle with a tile resolution, and defines equality and hash from both
 * values through the commons-lang builders.
 */
package com.torrerio.imageservice.restjsr.commontypes;

import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切片信息（切片范围和分辨率）
 */
public class TileInfo {
	// 切片分辨率
    private double resolution;
    //切片全图范围
    private Rectangle2D entireBounds;

    public TileInfo(Rectangle2D entireBounds, double resolution) {
        this.entireBounds = entireBounds;
        this.resolution = resolution;
    }

    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
    }

    public Rectangle2D getEntireBounds() {
        return entireBounds;
    }

    public void setEntireBounds(Rectangle2D entireBounds) {
        this.entireBounds = entireBounds;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // Builds from the same two fields that equals compares, so equal objects hash alike.
        hashCodeBuilder.append(entireBounds).append(resolution);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Class is checked before identity, so a subclass instance never equals a TileInfo, and
        // null returns false.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        TileInfo tileMatrix = (TileInfo) obj;
        equalsBuilder.append(this.entireBounds, tileMatrix.entireBounds);
        // EqualsBuilder compares doubles by their bit patterns, so two NaN resolutions count as
        // equal while 0.0 and -0.0 do not.
        equalsBuilder.append(this.resolution, tileMatrix.resolution);
        return equalsBuilder.isEquals();
    }
}

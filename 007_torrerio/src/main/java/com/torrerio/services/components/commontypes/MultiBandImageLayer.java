/*
 * Image layer that adds a color space type and the indexes of the bands to display on top of
 * GeoTrellisImageLayer. The copy constructor and copy() build on the parent's copy constructor.
 * equals and hashCode fold the parent's result in with the two new fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 多波段影像图层类
 */

public class MultiBandImageLayer extends GeoTrellisImageLayer {

    /**
     * 颜色空间类型
     */
    public ColorSpaceType colorSpaceType;

    /**
     * 波段索引序列
     */
    public int[] displayBandIndexes;

    public MultiBandImageLayer(){
	super();
    }

    /**
     * displayBandIndexes is assigned, not cloned, so the copy and the source share one index
     * array, and a change made through either shows in both.
     */
    public MultiBandImageLayer(MultiBandImageLayer multiBandImageLayer){
	super(multiBandImageLayer);
	this.colorSpaceType = multiBandImageLayer.colorSpaceType;
	this.displayBandIndexes = multiBandImageLayer.displayBandIndexes;
    }
    @Override
    public boolean equals(Object obj){
    	if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }

        MultiBandImageLayer rhs = (MultiBandImageLayer) obj;
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.colorSpaceType, rhs.colorSpaceType)
            .append(this.displayBandIndexes, rhs.displayBandIndexes)
            .isEquals();
    }
    public int hashCode(){
        return new HashCodeBuilder(1007, 1009)
            .appendSuper(super.hashCode())
            .append(this.colorSpaceType)
            .append(this.displayBandIndexes)
            .toHashCode();
    }

    @Override
    public Layer copy(){
	return new MultiBandImageLayer(this);
    }

}

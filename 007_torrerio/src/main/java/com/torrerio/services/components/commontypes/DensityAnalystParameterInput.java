/*
 * Bundles the three inputs of a density analysis, with copy semantics and reflective value
 * equality.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 密度分析的参数：分析范围、结果栅格的分辨率与查找半径。
 */
public class DensityAnalystParameterInput implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 分析范围，为 null 时取数据集的范围。 */
    public Rectangle2D bounds;

    /** 结果栅格的分辨率。 */
    public double resolution;

    /** 查找半径。 */
    public double searchRadius;

    public DensityAnalystParameterInput() {
        super();
    }

    public DensityAnalystParameterInput(DensityAnalystParameterInput other) {
        // bounds gets its own Rectangle2D through that type's copy constructor, so the copy does
        // not share the source's rectangle object; null stays null.
        this.bounds = other.bounds == null ? null : new Rectangle2D(other.bounds);
        this.resolution = other.resolution;
        this.searchRadius = other.searchRadius;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Reflectively compares bounds, resolution and searchRadius; the bounds comparison relies
        // on Rectangle2D.equals.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Reflective hash over the same three fields that equals compares.
        return HashCodeBuilder.reflectionHashCode(2095, 2097, this);
    }
}

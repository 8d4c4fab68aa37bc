/*
 * Adds cut and fill area and volume figures to the inherited dataset result. Copying, equality and
 * hashing are all driven by these fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 填挖方分析的结果：结果栅格数据集与填方、挖方的面积和体积。
 */
public class CutFillResult extends DatasetSpatialAnalystResult {

    private static final long serialVersionUID = 1L;

    /** 挖方面积。 */
    public double cutArea;

    /** 挖方体积。 */
    public double cutVolume;

    /** 填方面积。 */
    public double fillArea;

    /** 填方体积。 */
    public double fillVolume;

    /** 未填挖的面积。 */
    public double remainderArea;

    public CutFillResult() {
        super();
    }

    /**
     * Copies the five measures after super(other) has handled the inherited part; any new field
     * must be added here by hand.
     */
    public CutFillResult(CutFillResult other) {
        super(other);
        this.cutArea = other.cutArea;
        this.cutVolume = other.cutVolume;
        this.fillArea = other.fillArea;
        this.fillVolume = other.fillVolume;
        this.remainderArea = other.remainderArea;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The exact class match means an instance of a subclass never equals a CutFillResult.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Compares every non-static, non-transient field by reflection, including superclass
        // fields, so a newly added field joins equality without edits.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Reflective hash over the same fields as equals; the two odd constants serve as
        // HashCodeBuilder's seed and multiplier.
        return HashCodeBuilder.reflectionHashCode(2067, 2069, this);
    }
}

/*
 * A value object whose five settings are copied one by one and then compared and hashed by
 * reflection.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 等值线、等值面提取的参数。
 */
public class ExtractParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 基准值：提取的等值线以它为起点，按间距递增或递减。 */
    public double datumValue;

    /** 等值距。 */
    public double interval;

    /** 重采样容限。 */
    public double resampleTolerance;

    /** 光滑方法，为 null 时不光滑。 */
    public SmoothMethod smoothMethod;

    /** 光滑度。 */
    public int smoothness;

    public ExtractParameter() {
        super();
    }

    /**
     * Every field is a primitive or a single SmoothMethod reference, so plain assignment gives a
     * full copy.
     */
    public ExtractParameter(ExtractParameter other) {
        this.datumValue = other.datumValue;
        this.interval = other.interval;
        this.resampleTolerance = other.resampleTolerance;
        this.smoothMethod = other.smoothMethod;
        this.smoothness = other.smoothness;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // Reflective comparison over all instance fields. Boxed doubles compare through
        // Double.equals, so NaN equals NaN but 0.0 differs from -0.0.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        // Reflective hash over the same fields as equals.
        return HashCodeBuilder.reflectionHashCode(2111, 2113, this);
    }
}

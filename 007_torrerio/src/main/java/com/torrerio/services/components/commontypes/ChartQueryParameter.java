/*
 * Serializable chart query request holding an attribute filter, independent line, point and region
 * flags, and a feature code. Copying goes field by field, and equality and hashing cover all five
 * fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ChartQueryParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 海图查询的属性过滤条件。 */
    public String attributeFilter;

    /**
     * Nothing here requires any of the three query flags to be true, and all start false.
     */
    public boolean isQueryLine;

    public boolean isQueryPoint;

    public boolean isQueryRegion;

    /** 要查询的海图物标的编码。 */
    public long chartFeatureInfoSpecCode;

    public ChartQueryParameter() {
        super();
    }

    public ChartQueryParameter(ChartQueryParameter other) {
        // other must be non-null. The filter string reference is reused, and a String cannot be
        // changed.
        this.attributeFilter = other.attributeFilter;
        this.isQueryLine = other.isQueryLine;
        this.isQueryPoint = other.isQueryPoint;
        this.isQueryRegion = other.isQueryRegion;
        this.chartFeatureInfoSpecCode = other.chartFeatureInfoSpecCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ChartQueryParameter rhs = (ChartQueryParameter) obj;
        // A null filter equals only a null filter; null and an empty string differ.
        return new EqualsBuilder().append(attributeFilter, rhs.attributeFilter)
                .append(isQueryLine, rhs.isQueryLine)
                .append(isQueryPoint, rhs.isQueryPoint)
                .append(isQueryRegion, rhs.isQueryRegion)
                .append(chartFeatureInfoSpecCode, rhs.chartFeatureInfoSpecCode)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2023, 2025).append(attributeFilter)
                .append(isQueryLine)
                .append(isQueryPoint)
                .append(isQueryRegion)
                .append(chartFeatureInfoSpecCode)
                .toHashCode();
    }
}

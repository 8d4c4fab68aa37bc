/*
 * Holds the outcome of one area or distance measurement together with its unit. The no-argument
 * constructor starts both numbers at -1, so a caller fills in only the kind it measured. equals
 * and hashCode both read distance, area and unit, so two results match only when all three agree.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MeasureResult implements Serializable {

    private static final long serialVersionUID = -1926870633096996539L;
    /**
     * Shared message source, used only to build the localized text of the copy constructor's
     * null-argument error.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 面积量算结果，当该值等于-1的时候，说明不是面量算
     */
    public double area;
    /**
     * 距离量算结果，当该值等于-1的时候，说明不是距离量算
     */
    public double distance;
    /**
     * 量算结果单位信息
     */
    public Unit unit;

    public MeasureResult() {
        area = -1;
        distance = -1;
    }

    /**
     * Copies all three fields; unit is assigned directly, so the copy and the source refer to the
     * same Unit object.
     */
    public MeasureResult(MeasureResult value) {
        if (value == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", MeasureResult.class.getName()));
        }
        this.area = value.area;
        this.distance = value.distance;
        this.unit = value.unit;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(67, 69);
        builder.append(distance);
        builder.append(area);
        // The unit adds its name only when it is set, so a result with no unit hashes from the two
        // numbers alone.
        if (unit != null) {
            builder.append(unit.name());
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MeasureResult)) {
            return false;
        }
        MeasureResult rhs = (MeasureResult) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder = builder.append(distance, rhs.distance);
        builder = builder.append(area, rhs.area);
        builder = builder.append(unit, rhs.unit);
        return builder.isEquals();
    }
}

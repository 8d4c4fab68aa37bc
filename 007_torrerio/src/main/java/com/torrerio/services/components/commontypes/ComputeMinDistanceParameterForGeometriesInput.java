/*
 * Minimum-distance parameter whose source is an array of geometries. The copy constructor builds a
 * new array of new Geometry objects. Equality and hashing are reflective over all own and
 * inherited instance fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 计算几何对象到参考对象的最小距离的参数。
 */
public class ComputeMinDistanceParameterForGeometriesInput extends AbstractComputeMinDistanceParameter {

    private static final long serialVersionUID = 1L;

    /** 源几何对象。 */
    public Geometry[] inputGeometries;

    public ComputeMinDistanceParameterForGeometriesInput() {
        super();
    }

    public ComputeMinDistanceParameterForGeometriesInput(ComputeMinDistanceParameterForGeometriesInput other) {
        super(other);
        // A null array stays null and an empty one becomes a new empty array. Each element goes
        // through Geometry's copy constructor.
        if (other.inputGeometries != null) {
            this.inputGeometries = new Geometry[other.inputGeometries.length];
            for (int i = 0; i < this.inputGeometries.length; i++) {
                this.inputGeometries[i] = new Geometry(other.inputGeometries[i]);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        // EqualsBuilder compares array fields element by element.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(2051, 2053, this);
    }
}

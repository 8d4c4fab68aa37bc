/*
 * One feature of a vector tile: an id, parallel field-name and field-value arrays, and a geometry.
 * The copy constructor, equals and hashCode cover all four.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorFeature implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 要素 ID
     */
    public int id;

    /**
     * 属性字段名，与 fieldValues 一一对应；不返回属性时为 null
     */
    public String[] fieldNames;

    /**
     * 属性值，按字段类型转换为 Boolean、Integer、Long、Float、Double 或 String
     */
    public Object[] fieldValues;

    /**
     * 矢量瓦片中的几何对象
     */
    public VectorGeometry geometry;

    public VectorFeature() {
        super();
    }

    public VectorFeature(VectorFeature other) {
        this.id = other.id;
        // clone gives new arrays, so replacing an entry in one copy leaves the other copy alone.
        // The value objects and the geometry are shared, not copied.
        this.fieldNames = other.fieldNames == null ? null : other.fieldNames.clone();
        this.fieldValues = other.fieldValues == null ? null : other.fieldValues.clone();
        this.geometry = other.geometry;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorFeature rhs = (VectorFeature) obj;
        // Arrays are compared entry by entry, so the same names in a different order make two
        // features unequal. The geometry is compared with its own class's equals.
        return new EqualsBuilder()
                .append(this.id, rhs.id)
                .append(this.fieldNames, rhs.fieldNames)
                .append(this.fieldValues, rhs.fieldValues)
                .append(this.geometry, rhs.geometry).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2559, 2561)
                .append(this.id)
                .append(this.fieldNames)
                .append(this.fieldValues)
                .append(this.geometry).toHashCode();
    }
}

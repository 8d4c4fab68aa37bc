/*
 * One layer's records in a vector tile: the layer name, field names with their types in the same
 * order, and the features. The copy constructor, equals and hashCode cover all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorRecordSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 图层名称
     */
    public String layerName;

    /**
     * 属性字段名
     */
    public String[] fields;

    /**
     * 属性字段类型，与 fields 一一对应
     */
    public FieldType[] fieldTypes;

    /**
     * 图层中的要素
     */
    public VectorFeature[] features;

    public VectorRecordSet() {
        super();
    }

    public VectorRecordSet(VectorRecordSet other) {
        this.layerName = other.layerName;
        this.fields = other.fields == null ? null : other.fields.clone();
        this.fieldTypes = other.fieldTypes == null ? null : other.fieldTypes.clone();
        // Each array is cloned, so swapping an entry in one copy leaves the other alone. The
        // VectorFeature objects themselves stay shared rather than being copied through
        // VectorFeature's own copy constructor.
        this.features = other.features == null ? null : other.features.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorRecordSet rhs = (VectorRecordSet) obj;
        // features are compared entry by entry through VectorFeature.equals, so two sets built
        // from equal features in the same order are equal.
        return new EqualsBuilder()
                .append(this.layerName, rhs.layerName)
                .append(this.fields, rhs.fields)
                .append(this.fieldTypes, rhs.fieldTypes)
                .append(this.features, rhs.features).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2563, 2565)
                .append(this.layerName)
                .append(this.fields)
                .append(this.fieldTypes)
                .append(this.features).toHashCode();
    }
}

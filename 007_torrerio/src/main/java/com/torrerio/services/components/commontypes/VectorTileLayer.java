/*
 * Describes one layer within VectorTileParameter.layers: its name, pixel expansion, scale range,
 * searchable fields, and fields with parallel types. The copy constructor, equals and hashCode
 * cover all seven fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.Map;

public class VectorTileLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public int expandPixels;

    public double minScale;

    public double maxScale;

    public String[] searchFields;

    public String[] fields;

    /**
     * 属性字段类型，与 fields 一一对应
     */
    public FieldType[] fieldTypes;

    public VectorTileLayer() {
        super();
    }

    public VectorTileLayer(VectorTileLayer other) {
        this.name = other.name;
        this.expandPixels = other.expandPixels;
        this.minScale = other.minScale;
        this.maxScale = other.maxScale;
        // Cloned String arrays are fully independent because strings cannot change. The fieldTypes
        // clone, by contrast, shares its elements with the source.
        this.searchFields = other.searchFields == null ? null : other.searchFields.clone();
        this.fields = other.fields == null ? null : other.fields.clone();
        this.fieldTypes = other.fieldTypes == null ? null : other.fieldTypes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VectorTileLayer rhs = (VectorTileLayer) obj;
        // EqualsBuilder compares the doubles by bit pattern, so two NaN scales are equal while 0.0
        // and -0.0 differ. Arrays are compared entry by entry.
        return new EqualsBuilder()
                .append(this.name, rhs.name)
                .append(this.expandPixels, rhs.expandPixels)
                .append(this.minScale, rhs.minScale)
                .append(this.maxScale, rhs.maxScale)
                .append(this.searchFields, rhs.searchFields)
                .append(this.fields, rhs.fields)
                .append(this.fieldTypes, rhs.fieldTypes).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashing uses the same bit patterns and array contents as equals, so equal layers always
        // hash alike.
        return new HashCodeBuilder(2583, 2585)
                .append(this.name)
                .append(this.expandPixels)
                .append(this.minScale)
                .append(this.maxScale)
                .append(this.searchFields)
                .append(this.fields)
                .append(this.fieldTypes).toHashCode();
    }
}

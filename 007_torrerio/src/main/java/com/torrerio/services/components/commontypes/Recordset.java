/*
 * Holds the features read from one dataset along with field names, field types and field captions.
 * The copy constructor clones each array so entries can be replaced in one copy without affecting
 * the other, but the Feature objects are shared. getFeatures returns the array itself, not a copy.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Recordset implements Serializable {

    private static final long serialVersionUID = 1L;

    public Feature[] features;

    public String[] fields;

    public String datasetName;

    public FieldType[] fieldTypes;

    public String[] fieldCaptions;

    public Recordset() {
        super();
    }

    public Recordset(Recordset other) {
        this.features = other.features == null ? null : other.features.clone();
        this.fields = other.fields == null ? null : other.fields.clone();
        this.datasetName = other.datasetName;
        this.fieldTypes = other.fieldTypes == null ? null : other.fieldTypes.clone();
        this.fieldCaptions = other.fieldCaptions == null ? null : other.fieldCaptions.clone();
    }

    public Feature[] getFeatures() {
        return features;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Recordset rhs = (Recordset) obj;
        // Every array is compared by content and order. A null array differs from an empty one,
        // which is why the copy constructor keeps nulls as nulls.
        return new EqualsBuilder()
                .append(this.features, rhs.features)
                .append(this.fields, rhs.fields)
                .append(this.datasetName, rhs.datasetName)
                .append(this.fieldTypes, rhs.fieldTypes)
                .append(this.fieldCaptions, rhs.fieldCaptions).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2395, 2397)
                .append(this.features)
                .append(this.fields)
                .append(this.datasetName)
                .append(this.fieldTypes)
                .append(this.fieldCaptions).toHashCode();
    }
}

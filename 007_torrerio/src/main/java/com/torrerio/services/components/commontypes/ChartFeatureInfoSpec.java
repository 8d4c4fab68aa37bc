/*
 * Serializable description of one chart feature type: names, numeric code, primitive and a list of
 * attribute specs. The copy constructor gives the copy its own list. Equality and hashing cover
 * all six fields in the same order.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import java.util.List;

public class ChartFeatureInfoSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String acronym;

    public String localName;

    public int code;

    public String primitive;

    public List<ChartAttributeSpec> attributeFields;

    public ChartFeatureInfoSpec() {
        super();
    }

    public ChartFeatureInfoSpec(ChartFeatureInfoSpec other) {
        this.name = other.name;
        this.acronym = other.acronym;
        this.localName = other.localName;
        this.code = other.code;
        this.primitive = other.primitive;
        // The list is new, but its ChartAttributeSpec elements are the same objects, so editing an
        // element shows through both specs. A null list stays null.
        this.attributeFields = other.attributeFields == null ? null : new java.util.ArrayList<>(other.attributeFields);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ChartFeatureInfoSpec rhs = (ChartFeatureInfoSpec) obj;
        // Lists compare by List.equals, so order matters: attributes [a, b] and [b, a] are
        // unequal, and so are a null list and an empty one.
        return new EqualsBuilder()
                .append(this.name, rhs.name)
                .append(this.acronym, rhs.acronym)
                .append(this.localName, rhs.localName)
                .append(this.code, rhs.code)
                .append(this.primitive, rhs.primitive)
                .append(this.attributeFields, rhs.attributeFields).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2019, 2021)
                .append(this.name)
                .append(this.acronym)
                .append(this.localName)
                .append(this.code)
                .append(this.primitive)
                .append(this.attributeFields).toHashCode();
    }
}

/*
 * Pairs a custom field id with its value as text, equal and hashed by both strings, so it can
 * serve as a set or map key.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomFieldValue{
    public String fieldId;
    public String fieldValue;

    public CustomFieldValue(String fieldId, String fieldValue) {
        super();
        this.fieldId = fieldId;
        this.fieldValue = fieldValue;
    }

    /**
     * Leaves both strings null; two such objects are equal because EqualsBuilder treats two nulls
     * as equal.
     */
    public CustomFieldValue() {
        super();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        CustomFieldValue other = (CustomFieldValue) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(fieldId, other.fieldId)
               .append(fieldValue, other.fieldValue);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder starts from the first number and, for each appended value, multiplies by
        // the second and adds that value's hash, with null adding 0.
        HashCodeBuilder builder = new HashCodeBuilder(2021044117, 2021044171);
        builder.append(this.fieldId)
               .append(this.fieldValue);
        return builder.toHashCode();
    }
}

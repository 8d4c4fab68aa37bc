/*
 * Holds a list of allowed values and a multi-value flag, compared and hashed by both. CustomField
 * nests it as its enum setting.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CustomFieldEnumSetting {
    public List<String> valueScope;
    public boolean isMultiValue;

    /**
     * Leaves valueScope null and isMultiValue false.
     */
    public CustomFieldEnumSetting() {
        super();
    }

    public CustomFieldEnumSetting(List<String> valueScope, boolean isMultiValue) {
        // Stores the caller's list itself, so later changes to that list show through this object
        // and alter its equals and hashCode.
        this.valueScope = valueScope;
        this.isMultiValue = isMultiValue;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        CustomFieldEnumSetting other = (CustomFieldEnumSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(valueScope, other.valueScope).append(isMultiValue, other.isMultiValue);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(2021042517, 2021042571);
        builder.append(this.valueScope).append(this.isMultiValue);
        return builder.toHashCode();
    }
}

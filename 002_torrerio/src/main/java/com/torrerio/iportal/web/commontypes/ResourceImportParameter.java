/*
 * Input for an import: a data id and a password. There is no constructor beyond the implicit one,
 * so callers set the fields directly. Equality and hashing use both fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceImportParameter {
    public Integer dataId;
    public String password;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        ResourceImportParameter otherObject = (ResourceImportParameter) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Example: two parameters with dataId 7 and the same password are equal, but a null
        // password and an empty password are not.
        builder.append(this.dataId, otherObject.dataId)
                .append(this.password, otherObject.password);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1976170195, 1596993069);
        builder.append(this.dataId)
                .append(this.password);
        return builder.toHashCode();
    }
}

/*
 * Search parameter extended with a database connection; equality and hashing cover the inherited
 * fields plus that connection.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TableNameSearchParameter extends SearchParameter {

    public RegisterDBConnectionInfo connectionInfo;

    private static final long serialVersionUID = 56837318414123L;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // With instanceof, a subclass instance can compare equal when both parts match.
        if (!(o instanceof TableNameSearchParameter)) {
            return false;
        }

        TableNameSearchParameter other = (TableNameSearchParameter) o;
        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(connectionInfo, other.connectionInfo)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Fixed seeds 17 and 37 are used, and the hash combines the same two parts that equals
        // compares, keeping the two consistent.
        return new HashCodeBuilder(17, 37)
                .appendSuper(super.hashCode())
                .append(connectionInfo)
                .toHashCode();
    }
}

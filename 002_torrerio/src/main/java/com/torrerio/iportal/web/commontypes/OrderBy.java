/*
 * Sort instruction for map searches: a map sort field and a direction defaulting to ascending,
 * compared by value.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OrderBy {
    public MapSearchParameter.MapOrderBy orderField;
    public SearchParameter.OrderType orderType = SearchParameter.OrderType.ASC;

    @Override
    public int hashCode() {
        // Example: with orderField and orderType both null, the result is (111*113 + 0)*113 + 0 =
        // 1417359, since null fields add 0.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(111, 113);
        hashCodeBuilder.append(orderField);
        hashCodeBuilder.append(orderType);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // With no identity shortcut, comparing an instance with itself still runs the field checks
        // and gives true.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        OrderBy rhs = (OrderBy) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(orderField, rhs.orderField);
        equalsBuilder.append(orderType, rhs.orderType);

        return equalsBuilder.isEquals();
    }
}

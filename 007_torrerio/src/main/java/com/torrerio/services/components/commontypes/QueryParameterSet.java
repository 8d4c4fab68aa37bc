/*
 * Groups several QueryParameter entries with settings that apply to the whole set: a query option,
 * expected counts, a flag to skip the total count, and a coordinate system. The copy has its own
 * queryParams array, but each QueryParameter, queryOption and prjCoordSys are shared, so changing
 * a field of a shared entry shows up in both sets.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class QueryParameterSet implements Serializable {

    private static final long serialVersionUID = 1L;

    public QueryParameter[] queryParams;

    public QueryOption queryOption;

    public int expectCount;

    public boolean ignoreTotalCount;

    public int resampleExpectCount;

    public PrjCoordSys prjCoordSys;

    public QueryParameterSet() {
        super();
    }

    public QueryParameterSet(QueryParameterSet other) {
        this.queryParams = other.queryParams == null ? null : other.queryParams.clone();
        this.queryOption = other.queryOption;
        this.expectCount = other.expectCount;
        this.ignoreTotalCount = other.ignoreTotalCount;
        this.resampleExpectCount = other.resampleExpectCount;
        this.prjCoordSys = other.prjCoordSys;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        QueryParameterSet rhs = (QueryParameterSet) obj;
        // queryParams is compared entry by entry through QueryParameter.equals, which compares
        // contents. Two sets holding the same parameters in a different order are unequal, and so
        // are a null array and an empty one.
        return new EqualsBuilder()
                .append(this.queryParams, rhs.queryParams)
                .append(this.queryOption, rhs.queryOption)
                .append(this.expectCount, rhs.expectCount)
                .append(this.ignoreTotalCount, rhs.ignoreTotalCount)
                .append(this.resampleExpectCount, rhs.resampleExpectCount)
                .append(this.prjCoordSys, rhs.prjCoordSys).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2367, 2369)
                .append(this.queryParams)
                .append(this.queryOption)
                .append(this.expectCount)
                .append(this.ignoreTotalCount)
                .append(this.resampleExpectCount)
                .append(this.prjCoordSys).toHashCode();
    }
}

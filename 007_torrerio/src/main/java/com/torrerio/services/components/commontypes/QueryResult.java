/*
 * Holds the outcome of a query: a total count, the count returned this time, the returned
 * Recordset array and a custom response string. The copy constructor clones the recordsets array
 * but shares the Recordset objects in it. equals and hashCode compare that array by content and
 * order, so results with equal Recordsets in the same order are equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class QueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int totalCount;

    public Recordset[] recordsets;

    public int currentCount;

    public String customResponse;

    public QueryResult() {
        super();
    }

    public QueryResult(QueryResult other) {
        this.totalCount = other.totalCount;
        // A null recordsets array stays null, so the copy still equals its source.
        this.recordsets = other.recordsets == null ? null : other.recordsets.clone();
        this.currentCount = other.currentCount;
        this.customResponse = other.customResponse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        QueryResult rhs = (QueryResult) obj;
        return new EqualsBuilder()
                .append(this.totalCount, rhs.totalCount)
                .append(this.recordsets, rhs.recordsets)
                .append(this.currentCount, rhs.currentCount)
                .append(this.customResponse, rhs.customResponse).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2371, 2373)
                .append(this.totalCount)
                .append(this.recordsets)
                .append(this.currentCount)
                .append(this.customResponse).toHashCode();
    }
}

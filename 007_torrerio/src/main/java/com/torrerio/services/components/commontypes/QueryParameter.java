/*
 * Describes one query: the target name, the fields to return, a filter string, explicit ids, join
 * and link items, and ordering and grouping clauses. The copy constructor gives the copy its own
 * arrays but shares the JoinItem and LinkItem objects inside them. equals and hashCode compare
 * arrays element by element, so two separately built instances with equal contents are equal.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class QueryParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String[] fields;

    public String attributeFilter;

    public int[] ids;

    public JoinItem[] joinItems;

    public String orderBy;

    public String groupBy;

    public LinkItem[] linkItems;

    public QueryParameter() {
        super();
    }

    /**
     * Sets only name; every other field stays null.
     */
    public QueryParameter(String name) {
        super();
        this.name = name;
    }

    public QueryParameter(QueryParameter other) {
        this.name = other.name;
        // clone() makes a shallow copy of the array. A null array stays null rather than becoming
        // empty, which keeps the copy equal to its source.
        this.fields = other.fields == null ? null : other.fields.clone();
        this.attributeFilter = other.attributeFilter;
        this.ids = other.ids == null ? null : other.ids.clone();
        this.joinItems = other.joinItems == null ? null : other.joinItems.clone();
        this.orderBy = other.orderBy;
        this.groupBy = other.groupBy;
        this.linkItems = other.linkItems == null ? null : other.linkItems.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        QueryParameter rhs = (QueryParameter) obj;
        // Arrays are compared by content and order, so fields {"a","b"} equals a separate
        // {"a","b"} but not {"b","a"}. A null array and an empty array are unequal.
        return new EqualsBuilder()
                .append(this.name, rhs.name)
                .append(this.fields, rhs.fields)
                .append(this.attributeFilter, rhs.attributeFilter)
                .append(this.ids, rhs.ids)
                .append(this.joinItems, rhs.joinItems)
                .append(this.orderBy, rhs.orderBy)
                .append(this.groupBy, rhs.groupBy)
                .append(this.linkItems, rhs.linkItems).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2363, 2365)
                .append(this.name)
                .append(this.fields)
                .append(this.attributeFilter)
                .append(this.ids)
                .append(this.joinItems)
                .append(this.orderBy)
                .append(this.groupBy)
                .append(this.linkItems).toHashCode();
    }
}

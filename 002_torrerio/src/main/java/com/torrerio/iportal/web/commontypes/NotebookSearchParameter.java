/*
 * Extends resource search criteria with a notebook sort field and the fields a filter applies to,
 * comparing by value including inherited criteria.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NotebookSearchParameter extends ResourceSearchParameter {

    private static final long serialVersionUID = 20191217L;

    public enum OrderBy {
        NAME, CREATETIME, UPDATETIME, NICKNAME, USERNAME, VISITCOUNT
    }

    public enum FilterField {
        NAME, USERNAME, NICKNAME
    }

    public NotebookSearchParameter() {
        super();
    }

    /**
     * Delegates to the superclass copy, so orderBy and filterFields are not copied and start null.
     */
    public NotebookSearchParameter(ResourceSearchParameter other) {
        super(other);
    }

    public OrderBy orderBy;

    /**
     * Compared and hashed element by element, so order within the array matters: [NAME, USERNAME]
     * differs from [USERNAME, NAME].
     */
    public FilterField[] filterFields;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        NotebookSearchParameter rhs = (NotebookSearchParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(orderBy, rhs.orderBy)
                .append(filterFields, rhs.filterFields).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(orderBy).append(filterFields)
                .toHashCode();
    }
}

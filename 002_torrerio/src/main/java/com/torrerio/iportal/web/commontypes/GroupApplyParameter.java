/*
 * Search filter for group applications that adds only a sort key to SearchParameter, with equals
 * and hashCode covering that key and the inherited fields.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GroupApplyParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;
    public ApplyOrderby orderBy;

    /**
     * Six sort choices; orderBy stays null when none is given.
     */
    public enum ApplyOrderby {
        APPLICANT, CHECKUSER, CHECKSTATUS, APPLYTIME, CHECKTIME, GROUPNAME
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupApplyParameter parameter = (GroupApplyParameter) o;

        return new EqualsBuilder()
                .appendSuper(super.equals(o))
                .append(orderBy, parameter.orderBy)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // This uses the same 1011 seed and 1013 multiplier as the other filters. A null orderBy
        // appends as zero, so the result is (1011*1013+superHash)*1013.
        return new HashCodeBuilder(1011, 1013)
                .appendSuper(super.hashCode())
                .append(orderBy)
                .toHashCode();
    }
}

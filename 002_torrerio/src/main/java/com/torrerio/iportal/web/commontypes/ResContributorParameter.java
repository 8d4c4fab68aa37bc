/*
 * Describes a contributor search over a time window, filtered by resource type and sorted by user
 * name or count. It defines value equality over those fields plus the parent's.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResContributorParameter extends SearchParameter {
    private static final long serialVersionUID = -8517721930173310614L;

    public Long startTime;
    public Long endTime;

    public OrderBy orderBy;

    public ResourceEntity.ResourceType resourceType;

    public enum OrderBy {
        USERNAME, COUNT
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a plain one.
        // The parent's equals result is folded in first through appendSuper.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }
        ResContributorParameter parameter = (ResContributorParameter) o;
        return new EqualsBuilder().appendSuper(super.equals(o))
            .append(this.startTime, parameter.startTime)
            .append(this.endTime, parameter.endTime)
            .append(this.orderBy, parameter.orderBy)
            .append(this.resourceType, parameter.resourceType)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // 1011 and 1013 are the odd initial value and multiplier that HashCodeBuilder requires.
        // Fields are folded in the same order as in equals, so equal objects hash alike.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
            .append(this.startTime)
            .append(this.endTime)
            .append(this.orderBy)
            .append(this.resourceType)
            .toHashCode();
    }
}

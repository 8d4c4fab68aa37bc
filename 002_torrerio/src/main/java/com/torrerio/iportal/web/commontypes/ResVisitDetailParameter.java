/*
 * Describes a paged search for the individual visit records of one resource. It filters by user
 * names, resource type and time window, offers five sort keys, and defines value equality over
 * those fields plus the parent's.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResVisitDetailParameter extends SearchParameter {
    private static final long serialVersionUID = -6016512439583179272L;
    /**
     * Transient, so Java serialization skips this list. A deserialized copy holds null here, even
     * though equals and hashCode both read it.
     */
    public transient List<String> userNames;
    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;
    public Long startTime;
    public Long endTime;

    public ResVisitDetailOrderBy orderBy;

    public enum ResVisitDetailOrderBy {
        USERNAME,
        RESPONSECODE,
        TIME,
        METHOD,
        RESPONSETIME
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required before the cast, so subclasses never compare equal to
        // this class.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }
        ResVisitDetailParameter parameter = (ResVisitDetailParameter) o;
        return new EqualsBuilder().appendSuper(super.equals(o))
            .append(this.userNames, parameter.userNames)
            .append(this.resourceType, parameter.resourceType)
            .append(this.resourceId, parameter.resourceId)
            .append(this.startTime, parameter.startTime)
            .append(this.endTime, parameter.endTime)
            .append(this.orderBy, parameter.orderBy)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same 1011 and 1013 seeds as the other parameter classes. Fields go in equals
        // order, and the list is hashed by its own hashCode.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
            .append(this.userNames)
            .append(this.resourceType)
            .append(this.resourceId)
            .append(this.startTime)
            .append(this.endTime)
            .append(this.orderBy)
            .toHashCode();
    }
}

/*
 * Describes a paged visitor search over resources by type, ids and time window. Results sort by
 * user, nickname, count or resource name, and the class defines value equality.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResVisitorParameter extends SearchParameter {
    private static final long serialVersionUID = -8517721930173310614L;

    public ResourceEntity.ResourceType resourceType;
    /**
     * Transient, so Java serialization does not carry it, yet it takes part in equals and
     * hashCode. Lists compare element by element in order, so [1,2] and [2,1] differ.
     */
    public transient List<Integer> resourceIds;
    public Long startTime;
    public Long endTime;

    public ResVisitorOrderBy orderBy;

    public enum ResVisitorOrderBy {
        USERNAME,
        NICKNAME,
        VISITCOUNT,
        RESOURCENAME
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, and parent equality is checked first through
        // appendSuper.
        if ((o == null) || (this.getClass() != o.getClass())) {
            return false;
        }
       ResVisitorParameter parameter = (ResVisitorParameter) o;
        return new EqualsBuilder().appendSuper(super.equals(o))
            .append(this.resourceType, parameter.resourceType)
            .append(this.resourceIds, parameter.resourceIds)
            .append(this.startTime, parameter.startTime)
            .append(this.endTime, parameter.endTime)
            .append(this.orderBy, parameter.orderBy)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields in the same order as equals, seeded with the odd constants 1011
        // and 1013.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
            .append(this.resourceType)
            .append(this.resourceIds)
            .append(this.startTime)
            .append(this.endTime)
            .append(this.orderBy)
            .toHashCode();
    }
}

/*
 * Online user search criteria: a sort field and a set of user names added to the inherited
 * parameters, with value equality over all of them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OnlineUserSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 1L;

    public enum Orderby {
        USERNAME, NICKNAME, LOGINTIME, ELAPSEDTIME, LOGINCOUNT
    }

    public OnlineUserSearchParameter() {
        super();
    }

    public Orderby orderBy;

    /**
     * Transient, so skipped by Java serialization but still part of equals and hashCode; set
     * equality ignores element order.
     */
    public transient Set<String> userNames;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }
        OnlineUserSearchParameter rhs = (OnlineUserSearchParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.userNames, rhs.userNames)
                .append(this.orderBy, rhs.orderBy).isEquals();
    }

    @Override
    public int hashCode() {
        // Constants must stay odd for HashCodeBuilder; fields are appended in the same order
        // equals checks them.
        return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode()).append(this.userNames).append(this.orderBy)
                .toHashCode();
    }
}

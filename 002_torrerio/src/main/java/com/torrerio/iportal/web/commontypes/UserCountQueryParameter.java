/*
 * Query criteria for user counts: a time range, a list of user names and a user type. equals and
 * hashCode are based on these values, so equal queries behave as one key in hash-based
 * collections.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserCountQueryParameter {
    public Long startTime;
    public Long endTime;
    public List<String> userNames;
    public IportalUser.UserType userType;
    
    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        // Exact class match, with no identity shortcut, so comparing an object with itself still
        // checks every field.
        if (this.getClass() != objToEqual.getClass()) {
            return false;
        }
        UserCountQueryParameter other = (UserCountQueryParameter) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.startTime, other.startTime);
        eb.append(this.endTime, other.endTime);
        // The lists are compared element by element in order, so the same names in a different
        // order make two queries unequal.
        eb.append(this.userNames, other.userNames);
        eb.append(this.userType, other.userType);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal queries give equal hash codes.
        HashCodeBuilder hcb = new HashCodeBuilder(2017033109, 2017033105);
        hcb.append(startTime);
        hcb.append(endTime);
        hcb.append(userNames);
        hcb.append(userType);
        return hcb.toHashCode();
    }
}

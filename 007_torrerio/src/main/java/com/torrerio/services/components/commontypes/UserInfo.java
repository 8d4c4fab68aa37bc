/*
 * Has no fields, so every UserInfo equals every other one and all of them share one hash code. The
 * copy constructor has nothing to copy.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserInfo() {
        super();
    }

    public UserInfo(UserInfo other) {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With nothing appended, the builder returns a value fixed only by the two seeds, which is
        // the same for every instance.
        return new HashCodeBuilder(2547, 2549).toHashCode();
    }
}

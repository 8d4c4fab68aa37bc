/*
 * Reports whether an edit succeeded and which ids it involved. The copy constructor clones the id
 * array, and equality is by value.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class EditResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean succeed;

    public int[] ids;

    public EditResult() {
        super();
    }

    public EditResult(EditResult other) {
        this.succeed = other.succeed;
        // The copy gets its own int array; a null array stays null.
        this.ids = other.ids == null ? null : other.ids.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        EditResult rhs = (EditResult) obj;
        // ids are compared by content and position: {1,2} equals {1,2} but not {2,1}.
        return new EqualsBuilder()
                .append(this.succeed, rhs.succeed)
                .append(this.ids, rhs.ids).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(2103, 2105)
                .append(this.succeed)
                .append(this.ids).toHashCode();
    }
}

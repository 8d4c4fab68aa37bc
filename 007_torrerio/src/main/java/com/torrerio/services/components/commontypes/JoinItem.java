/*
 * Describes one join with a foreign table through a table name, filter text and join type, all
 * immutable values, so plain field assignment in the copy constructor already gives an independent
 * copy.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JoinItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String foreignTableName;

    public String joinFilter;

    public JoinType joinType;

    public JoinItem() {
        super();
    }

    public JoinItem(JoinItem other) {
        this.foreignTableName = other.foreignTableName;
        this.joinFilter = other.joinFilter;
        this.joinType = other.joinType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        JoinItem rhs = (JoinItem) obj;
        // Compares all three fields; hashCode appends the same three in the same order, keeping
        // the two consistent.
        return new EqualsBuilder()
                .append(this.foreignTableName, rhs.foreignTableName)
                .append(this.joinFilter, rhs.joinFilter)
                .append(this.joinType, rhs.joinType).isEquals();
    }

    @Override
    public int hashCode() {
        // The enum contributes its identity hash, so the value can differ between JVM runs.
        return new HashCodeBuilder(2291, 2293)
                .append(this.foreignTableName)
                .append(this.joinFilter)
                .append(this.joinType).toHashCode();
    }
}

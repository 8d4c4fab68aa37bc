/*
 * Serializable value holding a line ID with start and end stop indexes. The copy constructor,
 * equals and hashCode all cover the same three int fields, so a copy compares equal to its source
 * and hashes the same.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TransferLine implements Serializable {

    private static final long serialVersionUID = 1L;

    public int startStopIndex;

    public int lineID;

    public int endStopIndex;

    public TransferLine() {
        super();
    }

    public TransferLine(TransferLine other) {
        this.startStopIndex = other.startStopIndex;
        this.lineID = other.lineID;
        this.endStopIndex = other.endStopIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        TransferLine rhs = (TransferLine) obj;
        return new EqualsBuilder()
                .append(this.startStopIndex, rhs.startStopIndex)
                .append(this.lineID, rhs.lineID)
                .append(this.endStopIndex, rhs.endStopIndex).isEquals();
    }

    @Override
    public int hashCode() {
        // The hash is ((2475 × 2477 + startStopIndex) × 2477 + lineID) × 2477 + endStopIndex in
        // wrapping int arithmetic, so the order of the appends matters.
        return new HashCodeBuilder(2475, 2477)
                .append(this.startStopIndex)
                .append(this.lineID)
                .append(this.endStopIndex).toHashCode();
    }
}

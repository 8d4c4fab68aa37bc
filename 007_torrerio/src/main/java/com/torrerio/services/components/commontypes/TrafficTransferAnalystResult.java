/*
 * Result of a traffic transfer analysis held as five boolean flags: whether it is supported,
 * whether it is the standard version, and whether the tabular, line and point datasets are absent.
 * The copy constructor, equals and hashCode all use these five flags, so two results are equal
 * exactly when every flag matches.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TrafficTransferAnalystResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isSupport;

    public boolean isStandardVersion;

    public boolean noTabularDataset;

    public boolean noLineDataset;

    public boolean noPointDataset;

    public TrafficTransferAnalystResult() {
        super();
    }

    /**
     * All fields are primitives copied by value, so the copy is fully independent. A null argument
     * throws NullPointerException.
     */
    public TrafficTransferAnalystResult(TrafficTransferAnalystResult other) {
        this.isSupport = other.isSupport;
        this.isStandardVersion = other.isStandardVersion;
        this.noTabularDataset = other.noTabularDataset;
        this.noLineDataset = other.noLineDataset;
        this.noPointDataset = other.noPointDataset;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            // The exact class check means a subclass instance never equals an instance of this
            // class.
            return false;
        }
        TrafficTransferAnalystResult rhs = (TrafficTransferAnalystResult) obj;
        return new EqualsBuilder()
                .append(this.isSupport, rhs.isSupport)
                .append(this.isStandardVersion, rhs.isStandardVersion)
                .append(this.noTabularDataset, rhs.noTabularDataset)
                .append(this.noLineDataset, rhs.noLineDataset)
                .append(this.noPointDataset, rhs.noPointDataset).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same five flags as equals, in the same order. The seeds must remain odd for
        // HashCodeBuilder.
        return new HashCodeBuilder(2467, 2469)
                .append(this.isSupport)
                .append(this.isStandardVersion)
                .append(this.noTabularDataset)
                .append(this.noLineDataset)
                .append(this.noPointDataset).toHashCode();
    }
}

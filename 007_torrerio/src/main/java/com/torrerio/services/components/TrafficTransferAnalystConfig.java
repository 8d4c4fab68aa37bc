/*
 * Serializable configuration with no fields, where every instance equals every other and all share
 * one constant hash, which keeps equals and hashCode consistent.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TrafficTransferAnalystConfig implements Serializable {

    private static final long serialVersionUID = 7792177706347806176L;

    @Override
    public boolean equals(Object obj) {
        if (null == obj){
            return false;
        } else if (! (obj instanceof TrafficTransferAnalystConfig)){
            return false;
        } else {
            // Any instance of this class or a subclass is equal, since there is no state to
            // compare.
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder(101, 103)
            .append(31)
            .toHashCode();
    }
}

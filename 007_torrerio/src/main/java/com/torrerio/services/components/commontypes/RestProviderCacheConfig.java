/*
 * Holds four integer cache settings as public mutable fields and gives them value equality through
 * Commons Lang builders, so two configs holding the same numbers compare equal and hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RestProviderCacheConfig implements Serializable {
    /**
     * Defaults are 1, 2048, 0 and 0. Both equals and hashCode read all four fields, so changing
     * one after the object is stored as a hash key breaks lookups.
     */
    public int maxElementsInMemory = 1;
    public int maxSizeOnDisk = 2048;
    public int timeToLiveSeconds = 0;
    public int  timeToIdleSeconds = 0;


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RestProviderCacheConfig)) {
            return false;
        }

        RestProviderCacheConfig other = (RestProviderCacheConfig)obj;

        return new EqualsBuilder().append(this.maxElementsInMemory, other.maxElementsInMemory)
                                  .append(this.maxSizeOnDisk, other.maxSizeOnDisk)
                                  .append(this.timeToLiveSeconds, other.timeToLiveSeconds)
                                  .append(this.timeToIdleSeconds, other.timeToIdleSeconds)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. With the default of 1 the first step
        // gives 10395*10397+1 = 108076816, and later steps wrap in int arithmetic.
        return new HashCodeBuilder(10395, 10397).append(this.maxElementsInMemory)
                                                .append(this.maxSizeOnDisk)
                                                .append(this.timeToLiveSeconds)
                                                .append(this.timeToIdleSeconds)
                                                .toHashCode();
    }
}

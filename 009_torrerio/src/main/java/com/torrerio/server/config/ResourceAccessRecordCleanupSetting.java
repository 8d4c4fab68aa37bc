/*
 * Settings for cleaning up resource access records: an on/off flag, a frequency string and a
 * maximum record age. It has a copy constructor that accepts null and value equality over all
 * three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceAccessRecordCleanupSetting {
    public boolean enabled;
    public String frequency;
    public int maxRecordAge;

    public ResourceAccessRecordCleanupSetting() {
    }

    /**
     * A null rhs leaves the defaults: enabled false, frequency null and maxRecordAge 0.
     */
    public ResourceAccessRecordCleanupSetting(ResourceAccessRecordCleanupSetting rhs) {
        if (rhs != null) {
            this.enabled = rhs.enabled;
            this.frequency = rhs.frequency;
            this.maxRecordAge = rhs.maxRecordAge;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares exact classes, so a subclass instance never equals a base instance, even with
        // equal fields.
        if (obj == null
                || obj.getClass() != this.getClass()) {
            return false;
        }

        ResourceAccessRecordCleanupSetting other = (ResourceAccessRecordCleanupSetting) obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.enabled, other.enabled)
                .append(this.frequency, other.frequency)
                .append(this.maxRecordAge, other.maxRecordAge);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd and non-zero. The hash uses the same three
        // fields as equals.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1217293151, 1954330133);
        hashCodeBuilder.append(this.enabled)
                .append(this.frequency)
                .append(this.maxRecordAge);
        return hashCodeBuilder.toHashCode();
    }
}

/*
 * Audit settings with a copy constructor and value equality; passing null to the copy constructor
 * leaves the booleans false and the array null.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AppCenterConfig {
    public boolean enableAudit;
    public boolean auditAllAttributes;
    public String[] auditedAttributes;

    public AppCenterConfig() {
    }

    public AppCenterConfig(boolean enableAudit, boolean auditAllAttributes, String[] auditedAttributes) {
        this.enableAudit = enableAudit;
        this.auditAllAttributes = auditAllAttributes;
        this.auditedAttributes = auditedAttributes;
    }

    public AppCenterConfig(AppCenterConfig appCenterConfig) {
        if (appCenterConfig != null) {
            this.enableAudit = appCenterConfig.enableAudit;
            // The array reference is shared, not cloned, so changing an element through either
            // object changes both.
            this.auditedAttributes = appCenterConfig.auditedAttributes;
            this.auditAllAttributes = appCenterConfig.auditAllAttributes;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check, so a subclass instance never equals a plain AppCenterConfig;
        // EqualsBuilder compares the arrays element by element.
        if (o == null || getClass() != o.getClass()) return false;

        AppCenterConfig other = (AppCenterConfig) o;

        return new EqualsBuilder()
                .append(this.enableAudit, other.enableAudit)
                .append(this.auditAllAttributes, other.auditAllAttributes)
                .append(this.auditedAttributes, other.auditedAttributes)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // auditAllAttributes is left out of the hash, which stays consistent with equals because
        // the hash uses a subset of the compared fields.
        return new HashCodeBuilder(211011, 211013)
                .append(this.enableAudit)
                .append(this.auditedAttributes)
                .toHashCode();
    }
}

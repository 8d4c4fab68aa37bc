/*
 * Wraps one LicenseMode, with copying, equality and hashing all based on that single field.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LicenseSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public LicenseMode licenseMode;

    public LicenseSetting() {
        super();
    }

    public LicenseSetting(LicenseSetting other) {
        this.licenseMode = other.licenseMode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        LicenseSetting rhs = (LicenseSetting) obj;
        // Enums compare by identity here, and a null mode equals only another null mode.
        return new EqualsBuilder()
                .append(this.licenseMode, rhs.licenseMode).isEquals();
    }

    @Override
    public int hashCode() {
        // With a null mode the result is 2323 * 2325 = 5400975; otherwise the enum's identity hash
        // is added, which can differ between JVM runs.
        return new HashCodeBuilder(2323, 2325)
                .append(this.licenseMode).toHashCode();
    }
}

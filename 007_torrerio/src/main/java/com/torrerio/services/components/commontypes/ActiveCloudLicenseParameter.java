/*
 * License-setting parameter that adds one public agreement flag to CloudLicenseSetting. Copying,
 * equality and hashing are chained to the parent's.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ActiveCloudLicenseParameter extends CloudLicenseSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean agreeUserAgreement;

    public ActiveCloudLicenseParameter() {
        super();
    }

    public ActiveCloudLicenseParameter(ActiveCloudLicenseParameter other) {
        super(other);
        this.agreeUserAgreement = other.agreeUserAgreement;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to this one, even with
        // matching fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ActiveCloudLicenseParameter rhs = (ActiveCloudLicenseParameter) obj;
        // A false parent comparison makes the whole result false regardless of the flag.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.agreeUserAgreement, rhs.agreeUserAgreement).isEquals();
    }

    @Override
    public int hashCode() {
        // Computes (2007 * 2009 + parentHash) * 2009 + (flag ? 0 : 1), so the flag changes the
        // hash by exactly 1.
        return new HashCodeBuilder(2007, 2009).appendSuper(super.hashCode())
                .append(this.agreeUserAgreement).toHashCode();
    }
}

/*
 * Holds the account, active-mode and license-id values for the cloud license mode. Both
 * constructors set licenseMode to CloudLicense, and the copy constructor copies the seven own
 * fields. equals and hashCode extend the inherited comparison with those same seven fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class CloudLicenseSetting extends LicenseSetting {
    private static final long serialVersionUID = -1022935157469197768L;

    public String userName;

    public String password;

    public String eMail;

    public CloudLicenseActiveMode activeMode;

    public String activeLicenseId;

    public String activeLicenseReturnId;

    public String masterServerAddress;

    public CloudLicenseSetting() {
        this.licenseMode = LicenseMode.CloudLicense;
    }

    public CloudLicenseSetting(CloudLicenseSetting setting) {
        // this() runs first, so licenseMode comes from the new object rather than from setting.
        // The null check follows and throws IllegalArgumentException before any field of setting
        // is read.
        this();

        if (setting == null)
            throw new IllegalArgumentException("setting cannot be null!");

        this.userName = setting.userName;
        this.password = setting.password;
        this.eMail = setting.eMail;
        this.activeLicenseId = setting.activeLicenseId;
        this.activeMode = setting.activeMode;
        this.activeLicenseReturnId = setting.activeLicenseReturnId;
        this.masterServerAddress = setting.masterServerAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The inherited comparison must pass before the type check; only then is obj cast and its
        // seven own fields compared.
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof CloudLicenseSetting)) {
            return false;
        }

        CloudLicenseSetting obj3 = (CloudLicenseSetting)obj;

        return new EqualsBuilder().append(this.activeLicenseId, obj3.activeLicenseId)
                .append(this.activeLicenseReturnId, obj3.activeLicenseReturnId)
                .append(this.activeMode, obj3.activeMode).append(this.userName, obj3.userName)
                .append(this.password, obj3.password).append(this.eMail, obj3.eMail)
                .append(this.masterServerAddress, obj3.masterServerAddress).isEquals();
    }

    @Override
    public int hashCode() {
        // Mixes in the inherited hash first, mirroring the super.equals call in equals.
        return new HashCodeBuilder().append(super.hashCode()).append(this.activeMode)
                .append(this.activeLicenseReturnId).append(this.activeLicenseId)
                .append(this.userName).append(this.password).append(this.eMail)
                .append(this.masterServerAddress).toHashCode();
    }

}

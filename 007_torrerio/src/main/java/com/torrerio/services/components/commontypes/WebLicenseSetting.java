/*
 * Holds web-based license settings on top of the base license setting: a URL, the enabled module
 * names and a master server address. Every instance starts with licenseMode set to WebLicense,
 * copies included. Equality demands the exact same runtime class.
 */
package com.torrerio.services.components.commontypes;

import java.util.Arrays;
import java.util.Objects;

public class WebLicenseSetting extends LicenseSetting {
    private static final long serialVersionUID = -5281029063914647699L;
    public String url;
    public String[] enabledmodules;
    public String masterServerAddress;


    public WebLicenseSetting() {
        this.licenseMode = LicenseMode.WebLicense;
    }

    public WebLicenseSetting(WebLicenseSetting info) {
        this();
        this.url = info.url;
        if (info.enabledmodules != null) {
            // Cloning gives the copy its own array, so later changes to either array do not affect
            // the other.
            this.enabledmodules = info.enabledmodules.clone();
        }
        this.masterServerAddress = info.masterServerAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        WebLicenseSetting that = (WebLicenseSetting) o;
        return Objects.equals(url, that.url)
                && Arrays.equals(enabledmodules, that.enabledmodules)
                && Objects.equals(masterServerAddress, that.masterServerAddress);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(), url, masterServerAddress);
        // Arrays.hashCode hashes the module names by content, matching the Arrays.equals test
        // above.
        result = 31 * result + Arrays.hashCode(enabledmodules);
        return result;
    }
}

/*
 * Extends HostInfo with a port, a protocol scheme and a cache flag, defaulting to -1, "http" and
 * true. equals needs HostInfo's equals to pass and then these three fields to match. hashCode and
 * toString likewise fold in the superclass result.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class WebappHostInfo extends HostInfo {
    public int port;
    public String protocolScheme;
    public boolean cacheEnabled;

    public WebappHostInfo() {
        this.port = -1;
        this.protocolScheme = "http";
        this.cacheEnabled = true;
    }

    /**
     * Only the scheme and port come from the arguments. cacheEnabled stays true, and a null scheme
     * is stored as given.
     */
    public WebappHostInfo(String protocolScheme, int port) {
        this.port = -1;
        this.protocolScheme = "http";
        this.cacheEnabled = true;
        this.protocolScheme = protocolScheme;
        this.port = port;
    }

    public boolean equals(Object obj) {
        return obj == this || this.equalsSuper(obj) && this.equalsFields(obj);
    }

    private boolean equalsSuper(Object obj) {
        // The superclass here is HostInfo, not Object, so the first test is false and the result
        // comes from HostInfo's equals.
        return WebappHostInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalsFields(Object obj) {
        if (!(obj instanceof WebappHostInfo)) {
            return false;
        } else {
            WebappHostInfo webappHostInfo = (WebappHostInfo) obj;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.port, webappHostInfo.port);
            builder.append(this.cacheEnabled, webappHostInfo.cacheEnabled);
            builder.append(this.protocolScheme, webappHostInfo.protocolScheme);
            return builder.isEquals();
        }
    }

    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1306151201, 1306151203);
        // Mixes in HostInfo's hash, so instances that differ only in inherited fields can hash
        // differently.
        builder.append(super.hashCode());
        builder.append(this.port);
        builder.append(this.cacheEnabled);
        builder.append(this.protocolScheme);
        return builder.toHashCode();
    }

    public String toString() {
        return (new ToStringBuilder(this)).appendSuper(super.toString()).append("port", this.port).append("protocolScheme", this.protocolScheme).append("cacheEnabled", this.cacheEnabled).toString();
    }
}

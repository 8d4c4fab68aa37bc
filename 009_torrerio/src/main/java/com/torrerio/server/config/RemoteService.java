/*
 * One remote service entry, a URL plus a token. The copy constructor copies both fields, and
 * equals and hashCode compare them by value.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RemoteService {

    public RemoteService() {
    }

    public RemoteService(RemoteService remoteService) {
        // This null check is why RelayServiceSetting's copy fails on a null list entry.
        if (remoteService == null) {
            throw new IllegalArgumentException("cannot be null!");
        }
        this.serviceURL = remoteService.serviceURL;
        this.token = remoteService.token;
    }

    public String serviceURL;

    public String token;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RemoteService)) {
            return false;
        }
        RemoteService compared = (RemoteService) obj;
        return new EqualsBuilder()
                .append(this.serviceURL, compared.serviceURL)
                .append(this.token, compared.token)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(313, 315)
                .append(this.serviceURL)
                .append(this.token)
                .toHashCode();
    }

}

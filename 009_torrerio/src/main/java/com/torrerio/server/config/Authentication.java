/*
 * Serializable client credentials for an authentication protocol, with a copy method and equality
 * over all four fields, the secret included.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Authentication implements Serializable {
    private static final long serialVersionUID = 731720210488559583L;

    public AuthenticationProtocol protocol;
    public String clientId;
    @SensitiveField
    public String clientSecret;
    public String discoveryURI;

    public Authentication() {
    }

    public Authentication(Authentication copy) {
        // copy must not be null, since this first field read throws NullPointerException. Every
        // field is an enum constant or a String, so the new object shares nothing mutable with the
        // source.
        this.protocol = copy.protocol;
        this.clientId = copy.clientId;
        this.clientSecret = copy.clientSecret;
        this.discoveryURI = copy.discoveryURI;
    }

    public Authentication copy() {
        return new Authentication(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof Authentication)) {
            return false;
        }

        Authentication object = (Authentication) obj;

        return new EqualsBuilder().append(protocol, object.protocol).append(clientId, object.clientId)
                .append(clientSecret, object.clientSecret).append(discoveryURI, object.discoveryURI).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike.
        return new HashCodeBuilder(17, 37).append(protocol).append(clientId).append(clientSecret)
                .append(discoveryURI).toHashCode();
    }

    /**
     * OIDC is the only protocol value.
     */
    public enum AuthenticationProtocol {
        OIDC
    }
}

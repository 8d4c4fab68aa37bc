package com.torrerio.iportal.oidc.sdk.commontypes;

import com.torrerio.iportal.oidc.commontypes.OpenIDConfiguration;

/**
 * What an OIDC client needs: its id and secret, the response type and scope it asks for, where
 * the provider's metadata is found (or the metadata itself), and the HTTP timeouts in seconds.
 */
public class IPortalOidcClientConfiguration {
    public String clientId;
    public String secret;
    public String responseType;
    public String scope;
    public String discoveryURI;
    public String[] externalIssuer;
    public OpenIDConfiguration providerMetadata;
    public int connectTimeout;
    public int readTimeout;
}

package com.torrerio.server.impl.control;

/**
 * Configures a remote server through its management root URL, authorised by a token.
 */
public class ConfigureProxy {
    private final String rootUrl;
    private final String authToken;

    public ConfigureProxy(String rootUrl, String authToken) {
        this.rootUrl = rootUrl;
        this.authToken = authToken;
    }

    public String getRootUrl() {
        return rootUrl;
    }
}

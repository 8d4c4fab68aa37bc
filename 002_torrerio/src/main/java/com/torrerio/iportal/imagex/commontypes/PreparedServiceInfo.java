package com.torrerio.iportal.imagex.commontypes;

/**
 * A service published for the image processing (ortho factory) side: its id path and proxied
 * address.
 */
public class PreparedServiceInfo {
    private String id;
    private String proxyUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }
}

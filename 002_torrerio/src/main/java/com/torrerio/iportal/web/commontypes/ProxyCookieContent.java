package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

/**
 * The user behind a proxied session cookie, kept in the portal's cache.
 */
public class ProxyCookieContent implements Serializable {
    private static final long serialVersionUID = 1L;

    public String userName;
    public String[] roles;
    public long lastAccessTime;
    public boolean rememberme;
}

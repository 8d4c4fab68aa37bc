/*
 * Accepts a host only when the requested name equals the session's peer host, ignoring case.
 */
package com.torrerio.server.common;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class NoCheckHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return s.equalsIgnoreCase(sslSession.getPeerHost());
    }
}

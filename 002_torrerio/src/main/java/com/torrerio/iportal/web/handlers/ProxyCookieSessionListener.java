package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Drops the proxy cookie entry of a session when the session ends, unless the user asked to be
 * remembered; remembered entries are left to the keeper.
 */
public class ProxyCookieSessionListener implements HttpSessionListener {

    private final ProxyCookieKeeper proxyCookieKeeper;

    public ProxyCookieSessionListener(ProxyCookieKeeper proxyCookieKeeper) {
        this.proxyCookieKeeper = proxyCookieKeeper;
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        String sessionId = event.getSession().getId();
        ProxyCookieContent content = proxyCookieKeeper.getValue(sessionId);
        if (content != null && !content.rememberme) {
            proxyCookieKeeper.removeElement(sessionId);
        }
    }
}

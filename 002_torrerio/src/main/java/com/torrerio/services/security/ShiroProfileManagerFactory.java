/*
 * Supplies pac4j with Shiro-backed profile managers: each apply call returns a new
 * ShiroProfileManager built from the given web context and session store.
 */
package com.torrerio.services.security;

import io.buji.pac4j.profile.ShiroProfileManager;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.core.profile.factory.ProfileManagerFactory;

public class ShiroProfileManagerFactory implements ProfileManagerFactory {

    @Override
    public ProfileManager apply(WebContext webContext, SessionStore sessionStore) {
        return new ShiroProfileManager(webContext, sessionStore);
    }
}

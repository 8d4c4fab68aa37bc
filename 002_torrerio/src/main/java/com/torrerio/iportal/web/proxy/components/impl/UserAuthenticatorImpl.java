/*
 * Builds an AccessProfile from the login state the proxy keeps against the request's cookies, and
 * returns null when no cookie maps to a known user. getUserFromCookies looks each cookie id up in
 * the shared ProxyCookieKeeper and uses the first match. It copies only the user name and roles
 * into a new IportalUser.
 */
package com.torrerio.iportal.web.proxy.components.impl;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.ProxyCookieContent;
import com.torrerio.iportal.web.proxy.ProxyCookieKeeper;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.iportal.web.utils.UrlTool;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service("userAuthenticator")
public class UserAuthenticatorImpl implements UserAuthenticator {

    public UserAuthenticatorImpl() {
        super();
    }

    @Override
    public AccessProfile authenticate(HttpServletRequest request) {
        IportalUser user = getUserFromCookies(request);
        // Null signals an unauthenticated request: the caller gets no profile at all, not an
        // anonymous one.
        if (user == null) {
            return null;
        }
        return new AccessProfile(user);
    }

    private IportalUser getUserFromCookies(HttpServletRequest request) {
        ProxyCookieContent cookieContent = null;
        IportalUser jUser = null;
        ProxyCookieKeeper cookieKeeper = ProxyCookieKeeper.getInstance();
        for (String cookieId : UrlTool.getRequestCookies(request)) {
            ProxyCookieContent cc = cookieKeeper.getValue(cookieId);
            // The first cookie with stored content wins, and later cookies are not examined even
            // if they belong to another user.
            if (cc != null) {
                cookieContent = cc;
                break;
            }
        }
        // Stored content without a user name yields no user.
        if (cookieContent != null && cookieContent.userName != null) {
            jUser = new IportalUser();
            jUser.name = cookieContent.userName;
            jUser.roles = cookieContent.roles;
        }
        return jUser;
    }
}

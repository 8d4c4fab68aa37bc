package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps track of where users are signed in, to find and end sign-ins of the same user from
 * another place.
 */
public interface AnotherPlaceLoginChecker {
    void addLoginInfo(String userName, HttpServletRequest request, HttpServletResponse response);

    void removeLoginInfo(String sessionId);

    boolean anotherPlaceLogin(String userName, String remoteIp);

    void logoutAnotherPlaceLogin(String userName, String loginIp);
}

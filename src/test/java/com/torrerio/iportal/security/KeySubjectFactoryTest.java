/*
 * Calls KeySubjectFactory.create against a DefaultSecurityManager whose only realm is a KeyRealm.
 * That realm uses a proxy KeyDao that looks keys up in an in-memory map. A stored, unexpired key
 * on a map, data or scene path yields an authenticated WebSubject whose principal is the key.
 * Other paths, and requests without a key, give null. An unknown or expired key makes create throw
 * the matching Shiro exception.
 */
package com.torrerio.iportal.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.dao.KeyDao;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.ExpiredCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.web.subject.WebSubject;
import org.junit.Before;
import org.junit.Test;

/**
 * A key in the query string of a map or data path logs the request in through the key realm.
 */
public class KeySubjectFactoryTest {

    /**
     * Keys the proxied KeyDao can find, filled anew before each test.
     */
    private final Map<String, KeyInfo> storedKeys = new HashMap<>();

    private final KeySubjectFactory factory = new KeySubjectFactory();

    private DefaultSecurityManager securityManager;

    @Before
    public void setUp() {
        storedKeys.put("k-alice", keyInfo("alice", null));
        // An expiration one second in the past, in epoch milliseconds, makes k-old expired; the
        // key for alice has no expiration at all.
        storedKeys.put("k-old", keyInfo("bob", System.currentTimeMillis() - 1000L));
        KeyRealm realm = new KeyRealm();
        // selectKeyInfoByKey answers from storedKeys, so a missing key gives null; every other DAO
        // method answers null.
        realm.setKeyDao((KeyDao) Proxy.newProxyInstance(KeyDao.class.getClassLoader(), new Class<?>[] {KeyDao.class},
                (proxy, method, args) -> "selectKeyInfoByKey".equals(method.getName()) ? storedKeys.get(args[0]) : null));
        securityManager = new DefaultSecurityManager(realm);
    }

    @Test
    public void storedKeyOnMapPathLogsInAsTheKeysOwner() {
        // A key on a map JSON path: login succeeds, and the KeyInfo with the owner's name is found
        // among the subject's principals.
        WebSubject subject = factory.create(request("/iportal/web/maps/12/map.json", "k-alice"), response(), securityManager);
        assertTrue(subject.isAuthenticated());
        assertEquals("k-alice", subject.getPrincipal());
        assertEquals("alice", subject.getPrincipals().oneByType(KeyInfo.class).userName);
    }

    @Test
    public void otherPathsAndRequestsWithoutKeyGetNoKeySubject() {
        // The first request has a key but a path outside the handled ones, and the second has a
        // data path but no key; both give null.
        assertNull(factory.create(request("/iportal/web/users.json", "k-alice"), response(), securityManager));
        assertNull(factory.create(request("/iportal/web/datas/3", null), response(), securityManager));
    }

    @Test(expected = UnknownAccountException.class)
    public void unknownKeyIsRefused() {
        // k-nobody is absent from storedKeys, so the DAO returns null for it.
        factory.create(request("/iportal/web/datas/3/content.json", "k-nobody"), response(), securityManager);
    }

    @Test(expected = ExpiredCredentialsException.class)
    public void expiredKeyIsRefused() {
        // Scene paths are handled too, and the expiration of k-old lies in the past.
        factory.create(request("/iportal/web/scenes/5", "k-old"), response(), securityManager);
    }

    private static KeyInfo keyInfo(String userName, Long expiration) {
        KeyInfo keyInfo = new KeyInfo();
        keyInfo.userName = userName;
        keyInfo.expiration = expiration;
        return keyInfo;
    }

    private static HttpServletRequest request(String uri, String key) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            // Only the key parameter is present; asking for any other name gives
                            // null.
                            return "key".equals(args[0]) ? key : null;
                        case "getRequestURI":
                            return uri;
                        case "getRemoteHost":
                            return "localhost";
                        default:
                            return null;
                    }
                });
    }

    /**
     * A response whose methods all do nothing and return null, which is enough for create to build
     * a WebSubject here.
     */
    private static HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> null);
    }
}

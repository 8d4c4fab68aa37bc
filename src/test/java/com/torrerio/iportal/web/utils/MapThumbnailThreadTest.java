/*
 * Checks that a map thumbnail download sends the user's session cookie to the portal's own host
 * only. One local HTTP server serves the own host directly and, set as the HTTP proxy, also
 * receives the request for the outside address. It records each request's URI together with its
 * Cookie header. Settings, a temporary home folder and a Shiro subject with a session are set up
 * first, and then two MapThumbnailThread runs happen on the test thread.
 */
package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.util.Tool;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map's thumbnail is downloaded from its URL; the user's session goes only to this server's own host.
 */
public class MapThumbnailThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theSessionCookieGoesToTheOwnHostButNotToAnOutsideHost() throws Exception {
        // The server home points at a temporary folder that the rule deletes after the test.
        Tool.setIserverHome(folder.getRoot().getPath());
        IportalSettingManager settings = new IportalSettingManager();
        settings.setServerConfiguration((ServerConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? new IportalSetting() : null));
        // Only getIportalSetting answers, with default settings; every other configuration call
        // gives null.
        IportalSettingManager.setInstance(settings);
        // This is a real subject from a DefaultSecurityManager, so it has a session whose id the
        // expected cookie uses.
        Subject subject = new Subject.Builder(new DefaultSecurityManager()).buildSubject();
        ThreadContext.bind(subject);
        List<String> cookies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request sent through a proxy carries the full URL as its URI, while a direct one
            // carries only the path, which tells the two hosts apart in the record.
            cookies.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Cookie"));
            // The response has a one-byte body, so each download gets some content.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write(1);
            exchange.close();
        });
        server.start();
        // The outside host is reached through a proxy, here the same test server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Java skips the proxy for loopback hosts by default, so the own host is reached directly
        // and only the outside host goes through the proxy.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ViewerMapComponent component = (ViewerMapComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ViewerMapComponent.class}, (proxy, method, args) -> true);
        try {
            ViewerMap own = new ViewerMap();
            own.id = 1;
            own.thumbnail = "http://127.0.0.1:" + server.getAddress().getPort() + "/own.png";
            // run() is called directly, so each download finishes before the next one starts.
            new MapThumbnailThread(component, own, true).run();
            ViewerMap outside = new ViewerMap();
            outside.id = 2;
            outside.thumbnail = "http://192.0.2.10/outside.png";
            new MapThumbnailThread(component, outside, true).run();
        } finally {
            server.stop(0);
            // The proxy properties are cleared so that later tests in the same JVM connect
            // directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            ThreadContext.unbindSubject();
        }
        // The own request must carry the session as JSESSIONID, and the outside request must carry
        // no Cookie header at all, which is recorded as null.
        String session = "JSESSIONID=" + subject.getSession().getId();
        assertEquals(List.of("/own.png " + session, "http://192.0.2.10/outside.png null"), cookies);
    }
}

package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.security.Manager;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The security administration under /manager, behind the licence check, as the administrator that
 * setup makes (through the security Manager).
 */
public class SecurityAdministrationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;

    @Before
    public void start() throws Exception {
        try {
            DriverManager.getDriver("jdbc:sqlite:");
        } catch (SQLException e) {
            DriverManager.registerDriver(new org.sqlite.JDBC());
        }
        server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS);
        Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private TestServer.Response send(String method, String path, String body) throws Exception {
        return server.request(method, path, body, "Content-Type", "application/json");
    }

    private void login() throws Exception {
        TestServer.Response login = send("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}");
        assertTrue(login.text(), JSON.parseObject(login.text()).getBooleanValue("succeed"));
        System.out.println("DEBUG " + login.headers);
        System.out.println("DEBUG " + send("GET", "/services/security/profile.json", null).text());
    }

    @Test
    public void usersListIsRefusedWithoutLogin() throws Exception {
        TestServer.Response users = send("GET", "/manager/security/users.json", null);
        assertTrue(users.status + " " + users.text(), users.status == 401 || users.status == 403 || users.status == 302);
    }

    @Test
    public void usersGroupsAndRolesAreAdministered() throws Exception {
        login();
        TestServer.Response users = send("GET", "/manager/security/users.json", null);
        assertEquals(users.headers + users.text(), 200, users.status);
        assertTrue(users.text(), users.text().contains("\"admin\""));
    }
}

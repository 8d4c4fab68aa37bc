package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.security.Manager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user that a first OAuth2 login creates (POST /services/security/oauth2), with a QQ login whose provider
 * roles map to server roles.
 */
public class OAuth2ResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer(folder.newFolder("iserver"));
        File system = new File(server.config(), "iserver-system.xml");
        String xml = FileUtils.readFileToString(system, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(system, xml.replace("<hosts>", "<oAuthConfigs><oAuthConfig><id>1</id><enabled>true</enabled>"
                + "<loginType>QQ</loginType><roleMapping>{\"qq-admins\":[\"ADMIN\"]}</roleMapping></oAuthConfig></oAuthConfigs><hosts>"),
                StandardCharsets.UTF_8);
        server.start(TestServer.HANDLERS);
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** Roles that the body names are no answer of the provider: with no provider login in the session, none is mapped. */
    @Test
    public void rolesNamedInTheBodyAreNotGranted() throws Exception {
        TestServer.Response created = server.request("POST", "/services/security/oauth2.json",
                "{\"openID\":\"o1\",\"loginType\":\"QQ\",\"roles\":[\"qq-admins\"],\"user\":{\"name\":\"eve\"}}",
                "Content-Type", "application/json");
        assertTrue(created.text(), JSON.parseObject(created.text()).getBooleanValue("succeed"));
        String[] roles = Manager.getInstance().getUser("eve").roles;
        assertFalse(Arrays.toString(roles), roles != null && Arrays.asList(roles).contains("ADMIN"));
    }
}

/*
 * Each test starts a fresh embedded server in its own temporary folder and adds an administrator
 * through the security Manager; stop closes the server after every test. Tests that use the
 * manager call login first. It posts the administrator's credentials to login.json and asserts
 * success, and the later requests in that test are expected to pass as that user. All requests go
 * through send with a JSON content type. ok requires a 2xx status and returns the body. refused
 * requires a status of 400 or more and an error message ending with the given sentence.
 */
package com.torrerio.services.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.security.Manager;

import java.io.File;

import org.ini4j.Ini;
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
        server = new TestServer(folder.newFolder("iserver")).start(TestServer.HANDLERS);
        // The administrator is added after start, so the user exists when requests arrive.
        Manager.getInstance().addAdminUser("admin", "Adm1n#pass");
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private TestServer.Response send(String method, String path, String body) throws Exception {
        // Every request carries a JSON content type, even a GET or DELETE with a null body and a
        // PUT whose body is a bare user name.
        return server.request(method, path, body, "Content-Type", "application/json");
    }

    private void login() throws Exception {
        // The credentials are the ones start gave the administrator.
        TestServer.Response login = send("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}");
        assertTrue(login.text(), JSON.parseObject(login.text()).getBooleanValue("succeed"));
    }

    /** On a fresh home a new user's hash carries the security setting's PBKDF2 iteration count, 500000 by default. */
    @Test
    public void aNewUsersHashCarriesTheSettingsIterationCount() {
        String hash = Manager.getInstance().getUser("admin").password;
        // A Shiro hash string reads $shiro1$, the algorithm, the iteration count, then salt and
        // hash; the prefix fixes PBKDF2 with HmacSHA1 and 500000 iterations.
        assertTrue(hash, hash.startsWith("$shiro1$PBKDF2WithHmacSHA1$500000$"));
    }

    @Test
    public void usersListIsRefusedWithoutLogin() throws Exception {
        TestServer.Response users = send("GET", "/manager/security/users.json", null);
        // Without a login the user list answers 401, and the body carries the permission message.
        assertEquals(users.text(), 401, users.status);
        assertTrue(users.text(), users.text().contains("You lack the permission for the current action"));
    }

    @Test
    public void usersGroupsAndRolesAreAdministered() throws Exception {
        login();
        assertTrue(ok("GET", "/manager/security/users.json", null).contains("\"admin\""));
        ok("POST", "/manager/security/users.json", "{\"name\":\"bob\",\"password\":\"B0b#pass1\"}");
        assertEquals("bob", JSON.parseObject(ok("GET", "/manager/security/users/bob.json", null)).getString("name"));

        // Locking and unlocking take the bare user name as the body; isLocked from the user's GET
        // reflects each step.
        ok("PUT", "/manager/security/lockedusers.json", "bob");
        assertTrue(JSON.parseObject(ok("GET", "/manager/security/users/bob.json", null)).getBooleanValue("isLocked"));
        ok("PUT", "/manager/security/unlockedusers.json", "bob");
        assertFalse(JSON.parseObject(ok("GET", "/manager/security/users/bob.json", null)).getBooleanValue("isLocked"));

        ok("POST", "/manager/security/roles.json", "{\"name\":\"EDITOR\"}");
        ok("POST", "/manager/security/usergroups.json", "{\"name\":\"team\"}");
        // The PUT sets bob's roles and groups; the arrays are then compared as exact JSON strings,
        // so there is no extra entry and the order is fixed.
        ok("PUT", "/manager/security/users/bob.json",
                "{\"name\":\"bob\",\"password\":\"B0b#pass1\",\"roles\":[\"EDITOR\"],\"userGroups\":[\"team\"]}");
        JSONObject bob = JSON.parseObject(ok("GET", "/manager/security/users/bob.json", null));
        assertEquals("[\"EDITOR\"]", bob.getJSONArray("roles").toJSONString());
        assertEquals("[\"team\"]", bob.getJSONArray("userGroups").toJSONString());
        assertTrue(ok("GET", "/manager/security/roles.json", null).contains("\"EDITOR\""));
        assertTrue(ok("GET", "/manager/security/usergroups.json", null).contains("\"team\""));

        ok("DELETE", "/manager/security/users/bob.json", null);
        // After DELETE the user is no longer found, and the GET answers 404.
        assertEquals(404, send("GET", "/manager/security/users/bob.json", null).status);
        // The administrator may not lock itself out (UserLockedResource).
        TestServer.Response self = send("PUT", "/manager/security/lockedusers.json", "admin");
        // Locking one's own account is refused with 403 and that message.
        assertEquals(self.text(), 403, self.status);
        assertTrue(self.text(), self.text().contains("You cannot lock yourself."));
    }

    /** A PUT without a password keeps the stored one and has no password to hold to the rules; one that is given is held to them. */
    @Test
    public void aUserIsChangedWithoutRetypingThePassword() throws Exception {
        login();
        ok("POST", "/manager/security/users.json", "{\"name\":\"alice\",\"password\":\"Al1ce#pass\"}");
        // This PUT has no password field; roles are sent as PUBLISHER, ADMIN and come back as
        // ADMIN, PUBLISHER.
        ok("PUT", "/manager/security/users/alice.json",
                "{\"name\":\"alice\",\"roles\":[\"PUBLISHER\",\"ADMIN\"],\"description\":\"changed\"}");
        JSONObject alice = JSON.parseObject(ok("GET", "/manager/security/users/alice.json", null));
        assertEquals("[\"ADMIN\",\"PUBLISHER\"]", alice.getJSONArray("roles").toJSONString());
        assertEquals("changed", alice.getString("description"));
        // A one-character password is refused with 400 under the 8-to-255 length rule.
        TestServer.Response bad = send("PUT", "/manager/security/users/alice.json", "{\"name\":\"alice\",\"password\":\"x\"}");
        assertEquals(bad.text(), 400, bad.status);
        assertTrue(bad.text(), bad.text().contains("The password should be 8 to 255 characters long"));
        // Logging in with the original password still succeeds, so neither the PUT without a
        // password nor the refused one changed it.
        TestServer.Response login = send("POST", "/services/security/login.json",
                "{\"username\":\"alice\",\"password\":\"Al1ce#pass\"}");
        assertTrue(login.text(), JSON.parseObject(login.text()).getBooleanValue("succeed"));
    }

    @Test
    public void aRoleAndAGroupAreReadUpdatedAndDeletedByName() throws Exception {
        login();
        ok("POST", "/manager/security/roles.json", "{\"name\":\"EDITOR\"}");
        ok("POST", "/manager/security/usergroups.json", "{\"name\":\"team\"}");
        ok("PUT", "/manager/security/usergroups/team.json", "{\"name\":\"team\",\"description\":\"the team\"}");
        // The role's PUT names its users and groups; the group's GET afterwards lists EDITOR, so
        // an assignment made from the role side shows on the group side too.
        ok("PUT", "/manager/security/roles/EDITOR.json",
                "{\"name\":\"EDITOR\",\"description\":\"edits\",\"users\":[\"admin\"],\"userGroups\":[\"team\"]}");
        JSONObject role = JSON.parseObject(ok("GET", "/manager/security/roles/EDITOR.json", null));
        assertEquals("edits", role.getString("description"));
        assertEquals("[\"admin\"]", role.getJSONArray("users").toJSONString());
        assertEquals("[\"team\"]", role.getJSONArray("userGroups").toJSONString());
        JSONObject group = JSON.parseObject(ok("GET", "/manager/security/usergroups/team.json", null));
        assertEquals("the team", group.getString("description"));
        assertEquals("[\"EDITOR\"]", group.getJSONArray("roles").toJSONString());

        ok("DELETE", "/manager/security/roles/EDITOR.json", null);
        ok("DELETE", "/manager/security/usergroups/team.json", null);
        // Deleted names and names never created both answer 404.
        for (String path : new String[] {"roles/EDITOR", "usergroups/team", "roles/NOBODY", "usergroups/nobody"}) {
            assertEquals(path, 404, send("GET", "/manager/security/" + path + ".json", null).status);
        }
    }

    /** The manager refuses a name that exists, the removal of a built-in role and a change that takes the system user's roles. */
    @Test
    public void theManagerRefusesADuplicateABuiltInRoleAndTheSystemUsersRoles() throws Exception {
        login();
        // Each refusal: creating an existing user, deleting the built-in ADMIN role, a user PUT
        // with empty roles, and a role PUT with no users, which would take ADMIN from admin.
        refused("POST", "users.json", "{\"name\":\"admin\",\"password\":\"Adm1n#pass2\"}", "The user admin exists already.");
        refused("DELETE", "roles/ADMIN.json", null, "The built-in role ADMIN cannot be removed.");
        refused("PUT", "users/admin.json", "{\"name\":\"admin\",\"roles\":[]}", "The roles of the system user admin cannot be removed.");
        refused("PUT", "roles/ADMIN.json", "{\"name\":\"ADMIN\",\"users\":[]}", "The roles of the system user admin cannot be removed.");
        JSONObject admin = JSON.parseObject(ok("GET", "/manager/security/users/admin.json", null));
        // After the refusals admin still holds exactly ADMIN and SYSTEM.
        assertEquals("[\"ADMIN\",\"SYSTEM\"]", admin.getJSONArray("roles").toJSONString());
    }

    private void refused(String method, String path, String body, String sentence) throws Exception {
        TestServer.Response response = send(method, "/manager/security/" + path, body);
        // The error body nests errorMsg under error; endsWith accepts any prefix before the
        // sentence, and a body without an error object makes getJSONObject return null, so the
        // test ends with an exception.
        String errorMsg = JSON.parseObject(response.text()).getJSONObject("error").getString("errorMsg");
        assertTrue(response.status + " " + errorMsg, response.status >= 400 && errorMsg.endsWith(sentence));
    }

    /** The LDAP server itself can't be had here: its settings and group-to-role rules are read and stored. */
    @Test
    public void ldapSettingsAreReadAndStored() throws Exception {
        login();
        // A fresh home starts with LDAP disabled.
        assertFalse(JSON.parseObject(ok("GET", "/manager/security/ldapconfig.json", null)).getBooleanValue("enabled"));
        // The settings are stored with enabled false; roleMapping is a plain string that comes
        // back verbatim.
        ok("PUT", "/manager/security/ldapconfig.json", "{\"enabled\":false,\"url\":\"ldap://127.0.0.1:389\","
                + "\"rootDN\":\"dc=example,dc=com\",\"roleMapping\":\"{ADMIN=[cn=admins]}\"}");
        JSONObject config = JSON.parseObject(ok("GET", "/manager/security/ldapconfig.json", null));
        assertEquals("ldap://127.0.0.1:389", config.getString("url"));
        assertEquals("dc=example,dc=com", config.getString("rootDN"));
        assertEquals("{ADMIN=[cn=admins]}", config.getString("roleMapping"));
        // Enabled settings need the server's address (LdapConfigResource).
        TestServer.Response noUrl = send("PUT", "/manager/security/ldapconfig.json", "{\"enabled\":true}");
        // Enabling without a URL is refused with 400 and that message.
        assertEquals(noUrl.text(), 400, noUrl.status);
        assertTrue(noUrl.text(), noUrl.text().contains("url must not be empty."));
    }

    @Test
    public void keycloakRoleMappingIsReadAndStored() throws Exception {
        login();
        // A fresh home returns an empty JSON object; trim drops surrounding whitespace.
        assertEquals("{}", ok("GET", "/manager/security/keycloakrolemapping.json", null).trim());
        // POST creates the mapping, then PUT replaces its list; the GET shows the PUT's two roles.
        ok("POST", "/manager/security/keycloakrolemapping.json", "{\"kc-admins\":[\"ADMIN\"]}");
        ok("PUT", "/manager/security/keycloakrolemapping.json", "{\"kc-admins\":[\"ADMIN\",\"PUBLISHER\"]}");
        JSONObject mapping = JSON.parseObject(ok("GET", "/manager/security/keycloakrolemapping.json", null));
        assertEquals("[\"ADMIN\",\"PUBLISHER\"]", mapping.getJSONArray("kc-admins").toJSONString());
        // The mapping is also written to shiro.ini in the config folder, under section main and
        // key keycloakConfig.roleMapping, in a bracketed form without quotes.
        Ini ini = new Ini(new File(server.config(), "shiro.ini"));
        assertEquals("{kc-admins=[ADMIN,PUBLISHER]}", ini.get("main", "keycloakConfig.roleMapping"));
    }

    private String ok(String method, String path, String body) throws Exception {
        TestServer.Response response = send(method, path, body);
        // The failure message carries method, path, status and body; the body is returned for
        // callers to parse.
        assertTrue(method + " " + path + ": " + response.status + " " + response.text(),
                response.status >= 200 && response.status < 300);
        return response.text();
    }
}

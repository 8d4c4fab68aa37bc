/*
 * Drives the portal's account features over HTTP against one server per class, which
 * PortalTestSite starts with an administrator already made. The server, its database and its
 * settings file persist from one test to the next, so each test registers users under its own
 * names. Requests go through thin helpers that forward to the site or to TestServer, and SQL
 * checks the database wherever the REST answers are not enough. Tests that change the portal's
 * settings restore them in a finally block, and wait for the portal to report each change before
 * going on.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.DESUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jakarta.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's accounts, keys, credentials, permissions and OIDC provider through its REST API, with the
 * portal's handler tree behind the licence check and its SQLite database. The administrator is made as the
 * setup page's security helper makes it (the environment check, which installs that helper, is left out).
 */
public class PortalAccountsRestTest {
    /**
     * JUnit creates this folder before the class setup and deletes it afterwards, together with
     * the portal home and the generated keystore.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static PortalTestSite site;
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The portal home is a subfolder of the temporary folder. server is kept separately
        // because several helpers call it directly.
        site = PortalTestSite.startWithAdmin(new File(folder.getRoot(), "home"));
        server = site.server;
    }

    @AfterClass
    public static void stop() throws Exception {
        site.close();
    }

    @Test
    public void usersRegisterLogInChangeTheirAccountAndTheAdminListsAndApprovesThem() throws Exception {
        assertTrue(post("/web/users.json", user("alice", "Alice", "alice@example.org")).contains("\"succeed\":true"));
        assertTrue(post("/web/users.json", user("bob", "Bob", null)).contains("\"succeed\":true"));
        // A second registration under a name that is already taken is rejected with 400.
        assertEquals(400, server.request("POST", "/web/users.json", user("alice", "Alice2", null)).status);
        // A new name with a nickname that is already in use is rejected as well, so nicknames must
        // be unique too.
        assertEquals(400, server.request("POST", "/web/users.json", user("carol", "Bob", null)).status);
        // The rows are joined in name order, and COALESCE turns a missing email into an empty
        // string, so the user without an email ends in a bare bar. The rejected third name must
        // not appear at all.
        assertEquals("alice|Alice|alice@example.org,bob|Bob|", query("SELECT group_concat(name || '|' || nickname || '|' || "
                + "COALESCE(email, '')) FROM (SELECT * FROM user_infos WHERE name IN ('alice', 'bob', 'carol') ORDER BY name)"));

        // The literal password here must be the one that PortalTestSite.password gave for this
        // name when user() registered it.
        assertTrue(login("alice", "Alice@2026x"));
        JSONObject account = JSON.parseObject(get("/web/mycontent/account.json"));
        assertEquals("alice", account.getString("name"));
        assertEquals("alice@example.org", account.getString("email"));
        put("/web/mycontent/account/nickname.json", "Alicia");
        put("/web/mycontent/account/mailbox.json", "alicia@example.org");
        // The change needs the current password as originPassword. After it, only the new password
        // logs in, as the next two logins check.
        put("/web/mycontent/account/password.json", "{\"originPassword\":\"Alice@2026x\",\"newPassword\":\"Alice@2027y\"}");
        account = JSON.parseObject(get("/web/mycontent/account.json"));
        assertEquals("Alicia", account.getString("nickname"));
        assertEquals("alicia@example.org", account.getString("email"));
        assertFalse(login("alice", "Alice@2026x"));
        assertTrue(login("alice", "Alice@2027y"));

        assertTrue(login("admin", "Admin@2026x"));
        String users = get("/web/users/nicknameinfos.json");
        assertTrue(users, users.contains("\"name\":\"alice\",\"nickname\":\"Alicia\"") && users.contains("\"name\":\"bob\""));

        // where the portal's settings ask for it, a registration waits for the administrator's approval
        userAudit(true);
        try {
            assertTrue(post("/web/users.json", user("gina", "Gina", null)).contains("\"succeed\":true"));
            // A registration still waiting for review cannot log in.
            assertFalse(login("gina", "Gina@2026x"));
            assertTrue(login("admin", "Admin@2026x"));
            // The query string is the URL-encoded form of ["UNCHECKED"]. The first waiting entry
            // is taken, which is this user's because the earlier registrations were made with
            // review off.
            JSONObject check = JSON.parseObject(get("/web/users/checkinfos.json?checkStatuses=%5B%22UNCHECKED%22%5D"))
                    .getJSONArray("content").getJSONObject(0);
            put("/web/users/checkinfos.json", "{\"ids\":[" + check.getString("id") + "],\"checkInfo\":{\"checkStatus\":\"SUCCESSFUL\"}}");
            assertTrue(login("gina", "Gina@2026x"));
        } finally {
            // Review is turned off again even when an assertion fails, so later tests in the class
            // register without approval.
            userAudit(false);
        }
    }

    @Test
    public void reviewedRegistrationsAreMailedToTheUsers() throws Exception {
        // an SMTPS listener on this machine, with a certificate for localhost that the portal's mail client trusts
        File keystore = new File(folder.getRoot(), "smtp.p12");
        // Runs the JDK's keytool to write a fresh RSA key pair for CN=localhost into the temporary
        // folder. A non-zero exit code fails the test before any mail server starts.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-keystore", keystore.getPath(), "-storepass", "changeit").inheritIO().start().waitFor());
        // GreenMail reads these two system properties to find the keystore behind its SSL server
        // socket, so they must be set before start().
        System.setProperty(DummySSLServerSocketFactory.GREENMAIL_KEYSTORE_FILE_PROPERTY, keystore.getPath());
        System.setProperty(DummySSLServerSocketFactory.GREENMAIL_KEYSTORE_PASSWORD_PROPERTY, "changeit");
        // Builds the trust managers from the same keystore. KeyStore.getInstance(File, char[])
        // works out the file's format by itself.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(keystore, "changeit".toCharArray()));
        // The previous default context is kept so the finally block can put it back. Without that,
        // later TLS connections in the JVM would use this trust store only.
        SSLContext oldSsl = SSLContext.getDefault();
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        // dynamicPort lets GreenMail pick a free port, and that port is then written into the
        // portal's SMTP settings.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTPS.dynamicPort());
        smtp.setUser("portal@example.org", "portal", "Smtp@2026x");
        smtp.start();
        try {
            // The SMTP password goes in through DESUtil.encryptString. The call returns once the
            // settings JSON shows sendEmailNotification as true, or once its 20 seconds run out.
            settings("<registerSetting><allowRegister>true</allowRegister><allowUserAudit>true</allowUserAudit>"
                    + "<sendEmailNotification>true</sendEmailNotification></registerSetting>"
                    + "<emailNotifier><smtpServer><host>localhost</host><port>" + smtp.getSmtps().getPort()
                    + "</port><userName>portal</userName><password>" + DESUtil.encryptString("Smtp@2026x") + "</password>"
                    + "<senderAddr>portal@example.org</senderAddr><secureConnection>SSL</secureConnection></smtpServer></emailNotifier>",
                    "\"sendEmailNotification\":true");
            post("/web/users.json", user("hana", "Hana", "hana@example.org"));
            post("/web/users.json", user("ivan", "Ivan", "ivan@example.org"));
            assertTrue(login("admin", "Admin@2026x"));
            // The check ids come straight from registered_user_check_info by username, so the
            // outcome does not depend on the order the list endpoint returns.
            put("/web/users/checkinfos.json", "{\"ids\":[" + query("SELECT id FROM registered_user_check_info WHERE username = 'hana'")
                    + "],\"checkInfo\":{\"checkStatus\":\"SUCCESSFUL\"}}");
            put("/web/users/checkinfos.json", "{\"ids\":[" + query("SELECT id FROM registered_user_check_info WHERE username = 'ivan'")
                    + "],\"checkInfo\":{\"checkStatus\":\"FAILED\",\"verifyReason\":\"Unknown applicant\"}}");
            // Waits up to 20 seconds for two messages, one per reviewed registration, so the
            // assertion does not depend on the mail being sent before the PUT answers.
            assertTrue(smtp.waitForIncomingEmail(20000, 2));
            Map<String, String> bodies = new HashMap<>();
            for (MimeMessage mail : smtp.getReceivedMessages()) {
                assertEquals("Registration review result", mail.getSubject());
                // Bodies are keyed by their first recipient, so the two mails can be checked
                // whatever order they arrived in.
                bodies.put(mail.getAllRecipients()[0].toString(), GreenMailUtil.getBody(mail));
            }
            String hana = bodies.get("hana@example.org");
            String ivan = bodies.get("ivan@example.org");
            // Each expected value is followed by "<", so the match must end at a tag. For example,
            // "Result: SUCCESSFUL<" would not match a longer status text.
            assertTrue(hana, hana.contains("User: hana<") && hana.contains("Result: SUCCESSFUL<") && hana.contains("Reviewer: admin<"));
            assertTrue(ivan, ivan.contains("User: ivan<") && ivan.contains("Result: FAILED<") && ivan.contains("Reason: Unknown applicant<"));
        } finally {
            smtp.stop();
            SSLContext.setDefault(oldSsl);
            // The settings above turned review on, so it is turned off again here, even when an
            // assertion failed.
            userAudit(false);
        }
    }

    /** Turns the review of registrations on or off in the portal's settings file, and waits until the portal has read it. */
    private static void userAudit(boolean on) throws Exception {
        settings("<registerSetting><allowUserAudit>" + on + "</allowUserAudit></registerSetting>", "\"allowUserAudit\":" + on);
    }

    /** Writes the portal's settings file with the given settings, and waits until the portal's settings answer the text read. */
    private static void settings(String settings, String read) throws Exception {
        // Polls /web/iportalsetting.json every 200 ms until its text contains read or 20 seconds
        // have passed. At the deadline it returns without failing, so a setting that never took
        // effect shows up in the assertions that follow.
        site.settings(settings);
        long deadline = System.currentTimeMillis() + 20000;
        while (!get("/web/iportalsetting.json").contains(read) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
    }

    @Test
    public void accessKeyIsListedWithItsResourcesAndRefreshed() throws Exception {
        post("/web/users.json", user("dave", "Dave", null));
        assertTrue(login("dave", "Dave@2026x"));
        // The service points at port 1 on loopback with online detection turned off, so creating
        // it does not depend on anything answering there. Only its new id is kept.
        String service = JSON.parseObject(post("/web/services.json", "{\"type\":\"OTHERS\",\"disableOnlineDetection\":true,\"metadata\":"
                + "{\"distInfo\":{\"onLineSrc\":{\"linkage\":\"http://127.0.0.1:1/iserver/services/map-world/rest\"}},"
                + "\"dataIdInfo\":{\"dataIdent\":{\"idCitation\":{\"resTitle\":\"w\"}}}}}"))
                .getString("newResourceID");
        // Both key requests send this Accept type, so they ask the keys endpoint for this
        // representation rather than the default one.
        String v2 = "application/vnd.supermap.iportal-v2+json";
        // The key is bound to one client address and to the service made above, listed by type and
        // ids.
        String made = server.request("POST", "/web/mycontent/keys.json", "{\"name\":\"k1\",\"clientType\":\"SERVER\",\"limitation\":"
                + "\"127.0.0.1\",\"resources\":[{\"type\":\"SERVICE\",\"ids\":[" + service + "]}]}", "Accept", v2).text();
        assertTrue(made, made.contains("\"succeed\":true"));
        JSONObject key = JSON.parseObject(server.request("GET", "/web/mycontent/keys.json", null, "Accept", v2).text())
                .getJSONArray("content").getJSONObject(0);
        assertEquals("k1", key.getString("name"));
        // The resources come back as a JSON string with ids before type, so the comparison is of
        // the exact text.
        assertEquals("[{\"ids\":[" + service + "],\"type\":\"SERVICE\"}]", key.getString("resources"));

        assertTrue(put("/web/mycontent/keys/" + key.getString("id") + "/refresh.json", "").contains("\"succeed\":true"));
        // After the refresh, the code stored in keycodes must differ from the key that the listing
        // showed before it.
        assertNotEquals(key.getString("key"), query("SELECT keyCode FROM keycodes WHERE id = " + key.getString("id")));
    }

    @Test
    public void thirdPartyCredentialIsStoredAndReadBack() throws Exception {
        post("/web/users.json", user("erin", "Erin", null));
        assertTrue(login("erin", "Erin@2026x"));
        // The credential is created with a name, a type and a username-and-password config. Its id
        // is the returned newResourceID.
        String id = JSON.parseObject(post("/web/mycontent/credentials.json", "{\"name\":\"arcgis\",\"type\":\"HTTP_AUTHORIZATION_BASIC\","
                + "\"config\":{\"username\":\"user1\",\"password\":\"secret1\"}}")).getString("newResourceID");
        JSONObject credential = JSON.parseObject(get("/web/mycontent/credentials/" + id + ".json"));
        assertEquals("arcgis", credential.getString("name"));
        assertEquals("HTTP_AUTHORIZATION_BASIC", credential.getString("type"));
        // The stored password is read back masked as six asterisks rather than in clear.
        assertEquals("******", credential.getJSONObject("config").getString("password"));
        // This user owns only the credential made here, so the listing's total is 1.
        assertTrue(get("/web/mycontent/credentials.json").contains("\"total\":1"));
        // A second credential under the same name is rejected with 400.
        assertEquals(400, server.request("POST", "/web/mycontent/credentials.json", "{\"name\":\"arcgis\","
                + "\"type\":\"HTTP_AUTHORIZATION_BASIC\",\"config\":{\"username\":\"u\",\"password\":\"p\"}}").status);
    }

    @Test
    public void highestPermissionOfTheCurrentUserOnAResource() throws Exception {
        post("/web/users.json", user("frank", "Frank", null));
        // The rows go straight into the database, bypassing the REST API. Map 71 is readable by
        // GUEST and writable by this user, and map 72 is deletable only under another name.
        execute("INSERT INTO maps (id, userName, title, createTime, updateTime) VALUES (71, 'admin', 'm1', 1, 1), (72, 'admin', 'm2', 1, 1)");
        execute("INSERT INTO permission (mapId, userName, permissionType) VALUES (71, 'GUEST', 'READ'), (71, 'frank', 'READWRITE'), "
                + "(72, 'someone', 'DELETE')");
        // After logout the request runs as an anonymous visitor, who gets the GUEST permission on
        // map 71.
        server.request("POST", "/services/security/logout.json", null);
        String highest = get("/web/permissions/highestpermission.json?resourceType=MAP&resourceIds=[71,72]");
        // The DELETE on map 72 belongs to someone else, so it must not appear for either caller.
        assertTrue(highest, highest.contains("\"71\":\"READ\"") && !highest.contains("DELETE"));
        assertTrue(login("frank", "Frank@2026x"));
        highest = get("/web/permissions/highestpermission.json?resourceType=MAP&resourceIds=[71,72]");
        // Once logged in, the user's own READWRITE outranks the GUEST READ on the same map.
        assertTrue(highest, highest.contains("\"71\":\"READWRITE\"") && !highest.contains("DELETE"));
    }

    @Test
    public void oidcProviderRound() throws Exception {
        assertTrue(login("admin", "Admin@2026x"));
        // Registers a confidential client with the authorization code flow and one redirect URI.
        // The 201 status means it was created.
        assertEquals(201, server.request("POST", "/auth/clients.json", "{\"clientId\":\"app1\",\"publicClient\":false,"
                + "\"redirectUris\":[\"http://127.0.0.1/cb\"],\"authorizationCodeFlowEnabled\":true}", "Content-Type", "application/json").status);
        // The client secret is read from the client's record for the later token and revoke calls.
        String secret = JSON.parseObject(get("/auth/clients/app1.json")).getString("clientSecret");
        // The administrator's session is still active, so the authorization endpoint answers with
        // a redirect. The code arrives in the fragment after '#'.
        String location = server.request("GET", "/auth/protocol/openid-connect/auth?client_id=app1&response_type=code&scope=openid"
                + "&state=s1&redirect_uri=http://127.0.0.1/cb", null).header("Location");
        assertTrue(location, location.startsWith("http://127.0.0.1/cb#code="));
        // Keeps only the value of the code parameter, up to the next '&'. For example,
        // "...#code=abc&state=s1" gives "abc".
        String code = location.replaceAll(".*code=([^&]*).*", "$1");

        // Exchanges the code at the token endpoint, with the client id and secret in the form
        // body.
        JSONObject tokens = JSON.parseObject(form("/auth/protocol/openid-connect/token", "grant_type=authorization_code&code=" + code
                + "&client_id=app1&client_secret=" + secret + "&redirect_uri=http://127.0.0.1/cb").text());
        // The exchange records exactly one grant for this client and user.
        assertEquals("1", query("SELECT COUNT(*) FROM oidc_authorization_grants WHERE client_id = 'app1' AND username = 'admin'"));
        String userinfo = server.request("GET", "/auth/protocol/openid-connect/userinfo", null,
                "Authorization", "Bearer " + tokens.getString("access_token")).text();
        assertEquals("admin", JSON.parseObject(userinfo).getString("preferred_username"));

        // The revoke endpoint gets the client credentials as HTTP Basic, which is
        // "clientId:secret" encoded in Base64.
        String basic = "Basic " + Base64.getEncoder().encodeToString(("app1:" + secret).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, form("/auth/protocol/openid-connect/revoke", "token=" + tokens.getString("refresh_token"),
                "Authorization", basic).status);
        // Revoking the refresh token removes the grant, so the refresh below fails with 400.
        assertEquals("0", query("SELECT COUNT(*) FROM oidc_authorization_grants WHERE client_id = 'app1'"));
        assertEquals(400, form("/auth/protocol/openid-connect/token", "grant_type=refresh_token&refresh_token="
                + tokens.getString("refresh_token") + "&client_id=app1&client_secret=" + secret).status);

        // Without a state in the request, the answer carries none.
        location = server.request("GET", "/auth/protocol/openid-connect/auth?client_id=app1&response_type=code&scope=openid"
                + "&redirect_uri=http://127.0.0.1/cb", null).header("Location");
        // The location must carry a code but no state parameter at all.
        assertTrue(location, location.startsWith("http://127.0.0.1/cb#code=") && !location.contains("state"));
    }

    private static boolean login(String name, String password) throws Exception {
        return site.login(name, password);
    }

    private static String user(String name, String nickname, String email) {
        // Builds the registration JSON with the password from PortalTestSite.password(name), and
        // leaves out the email field when email is null. Values are pasted in unescaped, so they
        // must not contain quotes.
        return "{\"name\":\"" + name + "\",\"password\":\"" + PortalTestSite.password(name)
                + "\",\"nickname\":\"" + nickname + "\"" + (email == null ? "" : ",\"email\":\"" + email + "\"") + "}";
    }

    private static String get(String path) throws Exception {
        return site.get(path);
    }

    private static String post(String path, String body) throws Exception {
        return site.post(path, body);
    }

    private static String put(String path, String body) throws Exception {
        // Fails the test unless the answer is 200 and reports success. The failure message shows
        // the path and the body.
        TestServer.Response response = server.request("PUT", path, body);
        assertTrue(path + " " + response.text(), response.status == 200 && response.text().contains("\"succeed\":true"));
        return response.text();
    }

    private static TestServer.Response form(String path, String body, String... headers) throws Exception {
        // Puts the form Content-Type pair first, followed by the caller's name/value pairs. For
        // example, ("Authorization", basic) gives [Content-Type,
        // application/x-www-form-urlencoded, Authorization, basic].
        String[] all = new String[headers.length + 2];
        all[0] = "Content-Type";
        all[1] = "application/x-www-form-urlencoded";
        System.arraycopy(headers, 0, all, 2, headers.length);
        return server.request("POST", path, body, all);
    }

    private static void execute(String sql, String... values) throws Exception {
        site.execute(sql, values);
    }

    private static String query(String sql) throws Exception {
        return site.query(sql);
    }
}

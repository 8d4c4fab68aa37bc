package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server's screens behind the licence check: a home whose administrator was made at setup by
 * the shipped start, with two services configured, runs in TestServer with its services started
 * as /_initServer does.
 */
public class ServerScreensTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer(folder.newFolder("iserver"));
        File home = server.home;
        createAdmin(home);
        String shpDir = folder.newFolder("shp").getAbsolutePath();
        String provider = "<provider class=\"com.torrerio.services.providers.ShapeFile%1$sProvider\" enabled=\"true\" name=\"shp-%2$s\">"
                + "<config class=\"com.torrerio.services.providers.ShapeFile%1$sProviderSetting\"><shpDir>" + shpDir
                + "</shpDir>%3$s</config></provider>\n";
        String output = "<outputPath>" + folder.newFolder("output").getAbsolutePath() + "</outputPath>";
        FileUtils.writeStringToFile(new File(home, "WEB-INF/iserver-services.xml"), "<application><providers>\n"
                + String.format(provider, "Data", "data", "") + String.format(provider, "Map", "map", output)
                + "</providers><components>\n"
                + "<component class=\"com.torrerio.services.components.impl.DataImpl\" enabled=\"true\" name=\"data-world\" providers=\"shp-data\" interfaceNames=\"rest,restjsr\"/>\n"
                + "<component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" name=\"map-world\" providers=\"shp-map\" interfaceNames=\"rest\"/>\n"
                + "</components><interfaces><interface class=\"com.torrerio.services.rest.RestServlet\" enabled=\"true\" name=\"rest\"/>"
                + "<interface class=\"com.torrerio.services.rest.JaxrsServletForJersey\" enabled=\"true\" name=\"restjsr\"/></interfaces></application>\n",
                StandardCharsets.UTF_8);
        File system = new File(home, "WEB-INF/iserver-system.xml");
        FileUtils.writeStringToFile(system, FileUtils.readFileToString(system, StandardCharsets.UTF_8).replace("<properties>",
                "<properties><maxAttachmentSize>0.001</maxAttachmentSize>"), StandardCharsets.UTF_8);
        registerSqliteDriver();
        server.start(TestServer.HANDLERS).initServices();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void indexAndServiceLists() throws Exception {
        TestServer.Response index = html("/");
        assertEquals(index.text(), 200, index.status);
        assertTrue(index.text(), index.text().contains("/iserver/services/security/login"));

        TestServer.Response page = html("/services");
        assertEquals(page.text(), 200, page.status);
        assertTrue(page.text(), page.text().contains("<table id=\"services\">"));
        TestServer.Response json = server.request("GET", "/services.json", null);
        assertEquals(json.text(), 200, json.status);
        // Two services, the data service under two interfaces.
        assertEquals(json.text(), 3, JSON.parseArray(json.text()).size());
        assertTrue(json.text(), json.text().contains("\"map-world/rest\"") && json.text().contains("\"data-world/rest\"")
                && json.text().contains("\"data-world/restjsr\""));

        TestServer.Response byName = html("/services/map-world");
        assertEquals(byName.text(), 200, byName.status);
        assertTrue(byName.text(), byName.text().contains("map-world/rest"));
        assertTrue(byName.text(), !byName.text().contains("data-world"));
    }

    /**
     * In one session, anonymous first: a page that needs a login goes to the login page; the tokens
     * form and its token, which then authenticates a request; the login form, a wrong password shows
     * the form with the reason, the admin's password goes on to the referer; the profile page; a
     * request that a logged-in user may not make answers the error page.
     */
    @Test
    public void securityScreens() throws Exception {
        TestServer.Response toLogin = html("/services/security/manager/users");
        assertEquals(toLogin.text(), 302, toLogin.status);
        assertTrue(toLogin.header("Location"), toLogin.header("Location").contains("/services/security/login"));

        TestServer.Response form = html("/services/security/tokens");
        assertEquals(form.text(), 200, form.status);
        assertTrue(form.text(), form.text().contains("name=\"userName\""));
        TestServer.Response token = server.request("POST", "/services/security/tokens",
                "{\"userName\":\"admin\",\"password\":\"Adm1n#pass\",\"clientType\":\"NONE\",\"expiration\":60}",
                "Accept", "text/html");
        assertEquals(token.text(), 200, token.status);
        String value = token.text().replaceAll("(?s).*<code id=\"token\">([^<]+)</code>.*", "$1");
        // Without the session, the token alone makes the request the admin's: its own token needs no password.
        assertEquals(400, ownToken(null));
        assertEquals(200, ownToken(value));
        // and on the manager, in the query as the portal's publishing commands send it (encoded, RemoteIserverMessenger)
        HttpURLConnection users = (HttpURLConnection) new URL(Tool.encodeURLWithUTF8(server.url("/manager/security/users.json?token=" + value))).openConnection();
        assertEquals(200, users.getResponseCode());

        TestServer.Response login = html("/services/security/login");
        assertEquals(login.text(), 200, login.status);
        assertTrue(login.text(), login.text().contains("name=\"password\""));
        TestServer.Response wrong = server.request("POST", "/services/security/login",
                "{\"username\":\"admin\",\"password\":\"wrong#pass1\"}", "Accept", "text/html");
        assertTrue(wrong.text(), wrong.text().contains("<p id=\"reason\">") && wrong.text().contains("name=\"password\""));
        TestServer.Response right = server.request("POST", "/services/security/login",
                "{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}", "Accept", "text/html");
        // The refused page is the referer that the login goes back to.
        assertTrue(right.text(), right.text().contains("content=\"0;url=/iserver/services/security/manager/users\""));

        TestServer.Response profile = html("/services/security/profile");
        assertTrue(profile.text(), profile.text().contains("<td id=\"user\">admin</td>"));
        TestServer.Response badOldPassword = server.request("PUT", "/services/security/profile.json",
                "{\"name\":\"admin\",\"oldPassword\":\"wrong#pass1\",\"password\":\"N3w#pass99\"}");
        assertTrue(badOldPassword.text(), badOldPassword.text().contains("The user name or the password is wrong."));

        assertEquals(201, server.request("POST", "/manager/security/users.json", "{\"name\":\"bob\",\"password\":\"B0b#pass1\"}").status);
        server.request("POST", "/services/security/login.json", "{\"username\":\"bob\",\"password\":\"B0b#pass1\"}");
        TestServer.Response denied = html("/services/security/manager/users");
        assertEquals(denied.text(), 401, denied.status);
        assertTrue(denied.text(), denied.text().contains("You lack the permission for the current action"));
    }

    /** The REST extension plugin (DatasourceCountResource) enables OpenAPI on the data service's restjsr interface. */
    @Test
    public void openApiDocumentAndSwaggerUi() throws Exception {
        TestServer.Response json = server.request("GET", "/services/data-world/restjsr/openapi.json", null);
        assertEquals(json.text(), 200, json.status);
        assertEquals("REST services API", JSON.parseObject(json.text()).getJSONObject("info").getString("title"));
        assertTrue(json.text(), JSON.parseObject(json.text()).getJSONObject("paths").containsKey("/datasourcecount"));
        TestServer.Response yaml = server.request("GET", "/services/data-world/restjsr/openapi.yaml", null);
        assertTrue(yaml.text(), yaml.status == 200 && yaml.text().startsWith("openapi: 3"));
        TestServer.Response ui = html("/services/data-world/restjsr/openapi");
        assertEquals(ui.text(), 200, ui.status);
        assertTrue(ui.text(), ui.text().contains("href=\"" + server.url("/services/data-world/restjsr/openapi.yaml") + "\""));
    }

    /** A JSON body that breaks a constraint of its class is refused with the constraint's message. */
    @Test
    public void bodyBreakingAConstraintIsRefused() throws Exception {
        String path = "/services/data-world/restjsr/resultoptions.json";
        TestServer.Response refused = server.request("POST", path, "{\"dataset\":\"a\\r\\nb\",\"expectCount\":10}");
        assertEquals(refused.text(), 400, refused.status);
        assertTrue(refused.text(), refused.text().contains("The text must not contain line breaks."));
        TestServer.Response taken = server.request("POST", path, "{\"dataset\":\"ab\",\"expectCount\":10}");
        assertEquals(taken.text(), 200, taken.status);
    }

    /** maxAttachmentSize is 0.001 MB: a larger feature attachment upload is refused, a smaller one passes on. */
    @Test
    public void attachmentUploadOverTheLimitIsRefused() throws Exception {
        String path = "/services/data-world/rest/data/feature/1/attachments.json";
        TestServer.Response over = server.requestBytes("POST", path, new byte[2048]);
        assertEquals(over.text(), 400, over.status);
        assertTrue(over.text(), over.text().contains("The uploaded content is too large and should be less than 1048.576 B"));
        TestServer.Response under = server.requestBytes("POST", path, new byte[512]);
        assertTrue(under.text(), !under.text().contains("too large"));
    }

    /** Status of a session-less POST asking a token for admin without the password. */
    private static int ownToken(String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url("/services/security/tokens.json")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"userName\":\"admin\",\"clientType\":\"NONE\"}".getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static TestServer.Response html(String path) throws Exception {
        return server.request("GET", path, null, "Accept", "text/html");
    }

    /** The shipped start (EmbeddedServer with the whole handler tree) takes the administrator at setup. */
    private static void createAdmin(File home) throws Exception {
        String oldHome = System.getProperty("iserver.home");
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        registerSqliteDriver();
        EmbeddedServer shipped = new EmbeddedServer("127.0.0.1", 0, "/iserver");
        shipped.start();
        try {
            int status = 0;
            // While the application filter starts, the startup page answers (405 to a PUT).
            for (int attempt = 0; attempt < 120 && (status == 0 || status == 405); attempt++) {
                if (status == 405) {
                    Thread.sleep(500);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://127.0.0.1:" + shipped.getPort() + "/iserver/_setup.json").openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write("{\"username\":\"admin\",\"password\":\"Adm1n#pass\"}".getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                connection.disconnect();
            }
            assertEquals(204, status);
        } finally {
            shipped.stop();
            if (oldHome == null) {
                System.clearProperty("iserver.home");
            } else {
                System.setProperty("iserver.home", oldHome);
            }
        }
    }

    /** A stopped server deregisters the JDBC drivers; the next one in this JVM finds SQLite again. */
    private static void registerSqliteDriver() throws SQLException {
        try {
            DriverManager.getDriver("jdbc:sqlite:");
        } catch (SQLException e) {
            DriverManager.registerDriver(new org.sqlite.JDBC());
        }
    }

    /** The resource of a REST extension plugin for the data services (test resource openapi.properties). */
    @Path("/datasourcecount")
    @Component(interfaceClass = Data.class)
    public static class DatasourceCountResource extends JaxrsResourceBase {
        @GET
        public int count() {
            return getInterfaceContext().getComponents(Data.class).size();
        }
    }

    /** Another resource of the plugin, taking a JSON body. */
    @Path("/resultoptions")
    @Component(interfaceClass = Data.class)
    public static class ResultOptionResource extends JaxrsResourceBase {
        @POST
        public int expectCount(DataReturnOption option) {
            return option.expectCount;
        }
    }
}

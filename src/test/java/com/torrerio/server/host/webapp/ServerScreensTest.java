package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.SQLException;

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
                + "<component class=\"com.torrerio.services.components.impl.DataImpl\" enabled=\"true\" name=\"data-world\" providers=\"shp-data\" interfaceNames=\"rest\"/>\n"
                + "<component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" name=\"map-world\" providers=\"shp-map\" interfaceNames=\"rest\"/>\n"
                + "</components><interfaces><interface class=\"com.torrerio.services.rest.RestServlet\" enabled=\"true\" name=\"rest\"/></interfaces></application>\n",
                StandardCharsets.UTF_8);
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
        Object impl = server.attribute("com.torrerio.server.host.webapp.server");
        TestServer.Response json = server.request("GET", "/services.json", null);
        assertEquals(json.text(), 200, json.status);
        assertEquals(json.text(), 2, JSON.parseArray(json.text()).size());
        assertTrue(json.text(), json.text().contains("map-world/rest") && json.text().contains("data-world/rest"));

        TestServer.Response byName = html("/services/map-world");
        assertEquals(byName.text(), 200, byName.status);
        assertTrue(byName.text(), byName.text().contains("map-world/rest"));
        assertTrue(byName.text(), !byName.text().contains("data-world"));
    }

    private static TestServer.Response html(String path, String... headers) throws Exception {
        String[] all = new String[headers.length + 2];
        all[0] = "Accept";
        all[1] = "text/html";
        System.arraycopy(headers, 0, all, 2, headers.length);
        return server.request("GET", path, null, all);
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
}

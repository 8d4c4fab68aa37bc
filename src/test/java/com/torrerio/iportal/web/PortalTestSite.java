package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The portal as the REST tests run it: a TestServer with the portal's handler tree and its SQLite database, the
 * product type set to iPortal while it runs, the administrator made as the setup page's security helper makes it,
 * and the requests and database reads the tests share.
 */
final class PortalTestSite {
    final TestServer server;
    private final ProductTypeUtil.ProductType oldType;

    private PortalTestSite(File home) throws Exception {
        oldType = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        server = new TestServer(home);
    }

    /** A portal not yet started, so its configuration can be written first. */
    static PortalTestSite create(File home) throws Exception {
        return new PortalTestSite(home);
    }

    /** A started portal with its administrator, the default resource directories counted as made. */
    static PortalTestSite startWithAdmin(File home) throws Exception {
        return startWithAdmin(home, "");
    }

    /** As above, on the portal's shipped settings with the given ones added. */
    static PortalTestSite startWithAdmin(File home, String settings) throws Exception {
        PortalTestSite site = create(home);
        site.settings(settings);
        site.start();
        markDefaultDirsMade(site.server);
        site.addAdmin();
        return site;
    }

    /** Writes the portal's settings file: the shipped default with the given settings first (the first of a name counts). */
    void settings(String added) throws Exception {
        try (InputStream in = PortalTestSite.class.getClassLoader().getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            FileUtils.writeStringToFile(new File(server.config(), "iportal.xml"), IOUtils.toString(in, StandardCharsets.UTF_8)
                    .replace("<IportalConfig>", "<IportalConfig>" + added), StandardCharsets.UTF_8);
        }
    }

    PortalTestSite start() throws Exception {
        server.start(TestServer.PORTAL_HANDLERS).initServices();
        return this;
    }

    void addAdmin() throws Exception {
        Manager.getInstance().addAdminUser("admin", "Admin@2026x");
    }

    /** The default resource directories count as made, so the administrator's creation does not make them. */
    static void markDefaultDirsMade(TestServer server) throws Exception {
        Map<BasicDirInfo.DirectoryResourceType, Integer> dirs = new EnumMap<>(BasicDirInfo.DirectoryResourceType.class);
        for (BasicDirInfo.DirectoryResourceType type : BasicDirInfo.DirectoryResourceType.values()) {
            dirs.put(type, 0);
        }
        execute(server, "INSERT INTO properties (propertyname, propertyvalue) VALUES ('initializedDefaultDirs', ?)", JSON.toJSONString(dirs));
    }

    void close() throws Exception {
        try {
            server.close();
        } finally {
            DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
            IportalDatabaseContextBuilder.setInstance(null);
            IportalSettingManager.setInstance(null);
            ProductTypeUtil.setProductType(oldType);
        }
    }

    /** The password the tests give a user: the name capitalised with "@2026x" (the administrator's too). */
    static String password(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + "@2026x";
    }

    boolean login(String name, String password) throws Exception {
        return post("/web/login.json", "{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}").contains("\"succeed\":true");
    }

    String get(String path) throws Exception {
        TestServer.Response response = server.request("GET", path, null);
        assertEquals(path + " " + response.text(), 200, response.status);
        return response.text();
    }

    String post(String path, String body) throws Exception {
        TestServer.Response response = server.request("POST", path, body);
        assertEquals(path + " " + response.text(), 200, response.status);
        return response.text();
    }

    void execute(String sql, String... values) throws Exception {
        execute(server, sql, values);
    }

    String query(String sql) throws Exception {
        try (Connection connection = connect(server); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }

    private static void execute(TestServer server, String sql, String... values) throws Exception {
        try (Connection connection = connect(server); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    private static Connection connect(TestServer server) throws Exception {
        return DriverManager.getConnection("jdbc:sqlite:" + new File(server.home, "WEB-INF/iportaldata/iportal.db"));
    }
}

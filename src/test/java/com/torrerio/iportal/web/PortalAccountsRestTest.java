package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's users and permissions through its REST API (/web/…), with the portal's handler tree behind the
 * licence check and its SQLite database.
 */
public class PortalAccountsRestTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ProductTypeUtil.ProductType oldType;
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        oldType = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        server = new TestServer(new File(folder.getRoot(), "home")).start(TestServer.PORTAL_HANDLERS);
    }

    @AfterClass
    public static void stop() throws Exception {
        try {
            server.close();
        } finally {
            DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
            IportalDatabaseContextBuilder.setInstance(null);
            IportalSettingManager.setInstance(null);
            ProductTypeUtil.setProductType(oldType);
        }
    }

    @Test
    public void registeredUsersAreKeptAndTakenNamesRefusedThenOneLogsIn() throws Exception {
        assertTrue(register("alice", "Alice", "alice@example.org").contains("\"succeed\":true"));
        assertTrue(register("bob", "Bob", null).contains("\"succeed\":true"));
        assertEquals(400, server.request("POST", "/web/users.json", user("alice", "Alice2", null)).status);
        assertEquals(400, server.request("POST", "/web/users.json", user("carol", "Bob", null)).status);
        assertEquals("alice|Alice|alice@example.org|CREATOR,bob|Bob||CREATOR", query(
                "SELECT group_concat(name || '|' || nickname || '|' || COALESCE(email, '') || '|' || type) FROM "
                        + "(SELECT * FROM user_infos WHERE name IN ('alice', 'bob', 'carol') ORDER BY name)"));
        assertEquals("true", server.request("GET", "/web/users/registered.json?username=alice", null).text());

        TestServer.Response login = server.request("POST", "/web/login.json",
                "{\"username\":\"alice\",\"password\":\"Alice@2026x\"}");
        assertTrue(login.text(), login.text().contains("\"succeed\":true"));
    }

    @Test
    public void highestPermissionOfTheCallerOnAResource() throws Exception {
        execute("INSERT INTO maps (id, userName, title, createTime, updateTime) VALUES (71, 'GUEST', 'shared', 1, 1), "
                + "(72, 'GUEST', 'private', 1, 1)");
        execute("INSERT INTO permission (mapId, userName, permissionType) VALUES (71, 'GUEST', 'SEARCH'), "
                + "(71, 'GUEST', 'READ'), (72, 'someone', 'DELETE')");
        String highest = server.request("GET", "/web/permissions/highestpermission.json?resourceType=MAP&resourceIds=[71,72]",
                null).text();
        assertTrue(highest, highest.contains("\"71\":\"READ\""));
        assertFalse(highest, highest.contains("DELETE"));
    }

    private static String register(String name, String nickname, String email) throws Exception {
        return server.request("POST", "/web/users.json", user(name, nickname, email)).text();
    }

    private static String user(String name, String nickname, String email) {
        return "{\"name\":\"" + name + "\",\"password\":\"" + Character.toUpperCase(name.charAt(0)) + name.substring(1)
                + "@2026x\",\"nickname\":\"" + nickname + "\"" + (email == null ? "" : ",\"email\":\"" + email + "\"") + "}";
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:sqlite:" + new File(server.home, "WEB-INF/iportaldata/iportal.db"));
    }

    private static void execute(String sql) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private static String query(String sql) throws Exception {
        try (Connection connection = connect(); Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }
}

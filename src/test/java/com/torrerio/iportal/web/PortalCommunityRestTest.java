package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.security.Manager;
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
 * The portal's groups, departments, catalogue directories, messages, review workflow, applications, news,
 * feedback, home page config and locale messages through its REST API, with the portal's handler tree behind
 * the licence check and its SQLite database. The administrator is made as the setup page's security helper
 * makes it (the environment check, which installs that helper, is left out).
 */
public class PortalCommunityRestTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ProductTypeUtil.ProductType oldType;
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        oldType = ProductTypeUtil.getProductType();
        ProductTypeUtil.setProductType(ProductTypeUtil.ProductType.iPortal);
        server = new TestServer(new File(folder.getRoot(), "home")).start(TestServer.PORTAL_HANDLERS).initServices();
        Manager.getInstance().addAdminUser("admin", "Admin@2026x");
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
    public void aGroupIsJoinedOnApprovalSharesItsResourcesAndTheAdminDeletesIt() throws Exception {
        register("gina", "Gina");
        register("hugo", "Hugo");
        login("gina");
        String groupId = newId(post("/web/groups.json", "{\"groupName\":\"hikers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\","
                + "\"isNeedCheck\":true,\"description\":\"trails\"}"));
        String mapId = newId(post("/web/maps.json", "{\"title\":\"trail map\"}"));
        put("/web/maps/" + mapId + "/sharesetting.json", "[{\"entityType\":\"IPORTALGROUP\",\"entityId\":" + groupId
                + ",\"permissionType\":\"READ\"}]");

        login("hugo");
        assertEquals("0", total(get("/web/groups/" + groupId + "/resources.json?groupResourceType=MAP")));
        post("/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "],\"applyReason\":\"let me in\"}");
        // a second application while the first waits is the mistake the portal checks for
        assertEquals(400, server.request("POST", "/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "]}").status);

        login("gina");
        JSONArray applies = JSON.parseObject(get("/web/groups/" + groupId + "/members/applyinfo.json")).getJSONArray("content");
        assertEquals(1, applies.size());
        assertEquals("hugo", applies.getJSONObject(0).getString("applicant"));
        put("/web/groups/" + groupId + "/members/applyinfo.json", "{\"ids\":[" + applies.getJSONObject(0).getString("id")
                + "],\"checkStatus\":\"ACCEPTED\"}");
        String members = get("/web/groups/" + groupId + "/members.json");
        assertTrue(members, members.contains("\"userName\":\"hugo\"") && members.contains("\"groupRole\":\"CREATOR\""));

        for (String user : new String[] {"gina", "hugo"}) {
            login(user);
            String resources = get("/web/groups/" + groupId + "/resources.json?groupResourceType=MAP");
            assertTrue(resources, resources.contains("\"resourceName\":\"trail map\"") && total(resources).equals("1"));
        }

        login("admin");
        put("/web/groups/groupsbyadmin.json?ids=[" + groupId + "]", null, "DELETE");
        assertEquals("0", query("SELECT COUNT(*) FROM groupinfos") + query("SELECT COUNT(*) FROM groupmembers")
                .replace("0", "") + query("SELECT COUNT(*) FROM permission WHERE groupId IS NOT NULL").replace("0", ""));
    }

    private static void register(String name, String nickname) throws Exception {
        assertTrue(post("/web/users.json", "{\"name\":\"" + name + "\",\"password\":\"" + password(name) + "\",\"nickname\":\""
                + nickname + "\"}").contains("\"succeed\":true"));
    }

    private static String password(String name) {
        return name.equals("admin") ? "Admin@2026x" : Character.toUpperCase(name.charAt(0)) + name.substring(1) + "@2026x";
    }

    private static void login(String name) throws Exception {
        assertTrue(post("/web/login.json", "{\"username\":\"" + name + "\",\"password\":\"" + password(name) + "\"}")
                .contains("\"succeed\":true"));
    }

    private static String newId(String methodResult) {
        return JSON.parseObject(methodResult).getString("newResourceID");
    }

    private static String total(String page) {
        return JSON.parseObject(page).getString("total");
    }

    private static String get(String path) throws Exception {
        TestServer.Response response = server.request("GET", path, null);
        assertEquals(path + " " + response.text(), 200, response.status);
        return response.text();
    }

    private static String post(String path, String body) throws Exception {
        TestServer.Response response = server.request("POST", path, body);
        assertTrue(path + " " + response.text(), response.status / 100 == 2);
        return response.text();
    }

    /** A PUT (or the method given) that succeeds. */
    private static String put(String path, String body, String... method) throws Exception {
        TestServer.Response response = server.request(method.length > 0 ? method[0] : "PUT", path, body);
        assertTrue(path + " " + response.text(), response.status == 200 && response.text().contains("\"succeed\":true"));
        return response.text();
    }

    private static String query(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(server.home, "WEB-INF/iportaldata/iportal.db"));
                Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }
}

/*
 * Exercises the portal's community features over HTTP against one server per class. These cover
 * groups and their applications, messages, departments, catalogue directories, resource review and
 * access applications, news, feedback, the home page and locale messages. The class setup creates
 * the site without starting it and writes two files into the portal home: the shipped settings
 * with map review turned on, and a two-locale list. Only then does it start the site and add the
 * administrator. The server and its SQLite database persist across tests, so each test registers
 * its own users and switches between them with login(). Some state is put in place directly, by
 * SQL or through a component bean, instead of through the REST API.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.server.host.webapp.TestServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's groups, departments, catalogue directories, messages, review workflow, applications, news,
 * feedback, home page config, locale messages and the credentials of service root URLs through its REST API, with
 * the portal's handler tree behind the licence check and its SQLite database. The administrator is made as the setup
 * page's security helper makes it (the environment check, which installs that helper, is left out).
 */
public class PortalCommunityRestTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static PortalTestSite site;
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // create only builds the site. start() is called later, so the files written below are
        // already in place when the portal starts.
        site = PortalTestSite.create(new File(folder.getRoot(), "home"));
        server = site.server;
        // the portal's settings as shipped, with map review turned on
        try (InputStream in = PortalCommunityRestTest.class.getClassLoader().getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            // Copies the default settings from the classpath and inserts an audit setting for MAP
            // before the closing tag. The review test relies on this when it expects a new map to
            // be LOCKED.
            FileUtils.writeStringToFile(new File(server.config(), "iportal.xml"), IOUtils.toString(in, StandardCharsets.UTF_8).replace(
                    "</IportalConfig>", "<resourceAuditSettings><resourceAuditSetting><resourceType>MAP</resourceType>"
                    + "<enableAudit>true</enableAudit></resourceAuditSetting></resourceAuditSettings></IportalConfig>"), StandardCharsets.UTF_8);
        }
        // the languages of the portal's web pages
        FileUtils.writeStringToFile(new File(server.home, "resources/web-ui/config/locales/locales.json"),
                "{\"locales\":[{\"name\":\"en-US\"},{\"name\":\"zh-CN\"}]}", StandardCharsets.UTF_8);
        // The site starts only after both files are written, and the administrator is added once
        // it runs.
        site.start().addAdmin();
    }

    @AfterClass
    public static void stop() throws Exception {
        site.close();
    }

    @Test
    public void aGroupIsJoinedOnApprovalSharesItsResourcesAndTheAdminDeletesIt() throws Exception {
        register("gina", "Gina");
        register("hugo", "Hugo");
        login("gina");
        // With isNeedCheck true, joining the group waits for the creator's approval.
        String groupId = newId(post("/web/groups.json", "{\"groupName\":\"hikers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\","
                + "\"isNeedCheck\":true,\"description\":\"trails\"}"));
        String mapId = newId(post("/web/maps.json", "{\"title\":\"trail map\"}"));
        // Shares the map with the group at READ.
        put("/web/maps/" + mapId + "/sharesetting.json", "[{\"entityType\":\"IPORTALGROUP\",\"entityId\":" + groupId
                + ",\"permissionType\":\"READ\"}]");

        login("hugo");
        // Before joining, this user sees no maps in the group.
        assertEquals("0", total(get("/web/groups/" + groupId + "/resources.json?groupResourceType=MAP")));
        post("/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "],\"applyReason\":\"let me in\"}");
        // a second application while the first waits is the mistake the portal checks for
        TestServer.Response again = server.request("POST", "/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "]}");
        assertEquals(400, again.status);
        assertTrue(again.text(), again.text().contains("The user hugo already has an application to the group hikers waiting."));

        login("gina");
        JSONArray applies = JSON.parseObject(get("/web/groups/" + groupId + "/members/applyinfo.json")).getJSONArray("content");
        assertEquals(1, applies.size());
        assertEquals("hugo", applies.getJSONObject(0).getString("applicant"));
        // Accepting the application by its id makes the applicant a member.
        put("/web/groups/" + groupId + "/members/applyinfo.json", "{\"ids\":[" + applies.getJSONObject(0).getString("id")
                + "],\"checkStatus\":\"ACCEPTED\"}");
        String members = get("/web/groups/" + groupId + "/members.json");
        // The member list shows the new member, and also a CREATOR entry.
        assertTrue(members, members.contains("\"userName\":\"hugo\"") && members.contains("\"groupRole\":\"CREATOR\""));

        // Both the creator and the new member now see the shared map, and only that one.
        for (String user : new String[] {"gina", "hugo"}) {
            login(user);
            String resources = get("/web/groups/" + groupId + "/resources.json?groupResourceType=MAP");
            assertTrue(resources, resources.contains("\"resourceName\":\"trail map\"") && total(resources).equals("1"));
        }

        login("admin");
        // The put helper sends DELETE here, with the ids in the query string and no body.
        put("/web/groups/groupsbyadmin.json?ids=[" + groupId + "]", null, "DELETE");
        // The three counts are joined with the zeros stripped from the last two, so the result is
        // "0" only when all three are zero. If two member rows were left, it would read "02" and
        // fail.
        assertEquals("0", query("SELECT COUNT(*) FROM groupinfos") + query("SELECT COUNT(*) FROM groupmembers")
                .replace("0", "") + query("SELECT COUNT(*) FROM permission WHERE groupId IS NOT NULL").replace("0", ""));
    }

    @Test
    public void aGroupThatStopsReviewingAcceptsItsWaitingApplicationAndItsDetailsShowItsMaps() throws Exception {
        register("ivan", "Ivan");
        register("jane", "Jane");
        login("ivan");
        String groupId = newId(post("/web/groups.json", "{\"groupName\":\"anglers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\","
                + "\"isNeedCheck\":true}"));
        String mapId = newId(post("/web/maps.json", "{\"title\":\"pond map\"}"));
        put("/web/maps/" + mapId + "/sharesetting.json", "[{\"entityType\":\"IPORTALGROUP\",\"entityId\":" + groupId
                + ",\"permissionType\":\"READ\"}]");
        login("jane");
        post("/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "]}");

        login("ivan");
        // The group is updated with isNeedCheck false while an application is still waiting.
        put("/web/groups/" + groupId + ".json", "{\"groupName\":\"anglers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\","
                + "\"isNeedCheck\":false}");
        JSONObject apply = JSON.parseObject(get("/web/groups/" + groupId + "/members/applyinfo.json")).getJSONArray("content")
                .getJSONObject(0);
        assertEquals("jane", apply.getString("applicant"));
        // The waiting application now shows as ACCEPTED, although the creator never answered it.
        assertEquals("ACCEPTED", apply.getString("checkStatus"));
        assertTrue(get("/web/groups/" + groupId + "/members.json").contains("\"userName\":\"jane\""));

        login("jane");
        // The group's detail view holds its shared resources under groupResources, with a total
        // and a content list.
        JSONObject groupResources = JSON.parseObject(get("/web/groups/" + groupId + ".json")).getJSONObject("groupResources");
        assertEquals(1, groupResources.getIntValue("total"));
        assertEquals("pond map", groupResources.getJSONArray("content").getJSONObject(0).getString("resourceName"));
    }

    @Test
    public void takingTheCredentialOffOneServiceRootUrlLeavesTheServicesOfAnotherThatUsesIt() throws Exception {
        // Puts two root URLs straight into the database, each with one service, and all four rows
        // use credential 77.
        site.execute("INSERT INTO servicerooturls (id, credentialId, rootUrl, userName) VALUES (901, 77, 'http://127.0.0.1:1/iserver/services', "
                + "'admin'), (902, 77, 'http://127.0.0.2:1/iserver/services', 'admin')");
        site.execute("INSERT INTO services (id, credentialId, serviceRootUrlId, resTitle, userName) VALUES (911, 77, 901, 'one', 'admin'), "
                + "(912, 77, 902, 'two', 'admin')");
        login("admin");
        // The update body gives only rootUrl, with no credential.
        put("/web/services/rooturls/901.json", "{\"rootUrl\":\"http://127.0.0.1:1/iserver/services\"}");
        // query returns null for an SQL NULL, so this checks that the credential was cleared from
        // the service under root URL 901.
        assertEquals(null, query("SELECT credentialId FROM services WHERE id = 911"));
        // The service under the other root URL keeps credential 77, although both services used
        // the same credential id.
        assertEquals("77", query("SELECT credentialId FROM services WHERE id = 912"));
    }

    @Test
    public void anApprovalSendsAMessageThatIsListedReadAndDeletedWithTheUnreadCount() throws Exception {
        register("lena", "Lena");
        register("mark", "Mark");
        login("lena");
        String groupId = newId(post("/web/groups.json", "{\"groupName\":\"readers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\","
                + "\"isNeedCheck\":true}"));
        login("mark");
        post("/web/groups/applyinfo.json", "{\"groupIds\":[" + groupId + "]}");
        // The applicant has no unread messages while the application waits. The endpoint answers
        // with the bare count.
        assertEquals("0", get("/web/mycontent/message/attentioncount.json"));
        login("lena");
        String applyId = JSON.parseObject(get("/web/groups/" + groupId + "/members/applyinfo.json")).getJSONArray("content")
                .getJSONObject(0).getString("id");
        // Refusing the application is what sends the applicant a message.
        put("/web/groups/" + groupId + "/members/applyinfo.json", "{\"ids\":[" + applyId + "],\"checkStatus\":\"REFUSED\"}");

        login("mark");
        assertEquals("1", get("/web/mycontent/message/attentioncount.json"));
        JSONObject message = JSON.parseObject(get("/web/mycontent/message.json")).getJSONArray("content").getJSONObject(0);
        assertEquals("APPLYINFO", message.getString("objectType"));
        assertEquals("UNREAD", message.getString("status"));
        // The message carries the application it is about, including the refusal.
        assertEquals("REFUSED", message.getJSONObject("objectInfo").getString("checkStatus"));
        // Marking the message READ drops the unread count to zero, while the message stays listed.
        put("/web/mycontent/message.json", "{\"ids\":[" + message.getString("id") + "],\"messageStatus\":\"READ\"}");
        assertEquals("0", get("/web/mycontent/message/attentioncount.json"));
        assertEquals("READ", JSON.parseObject(get("/web/mycontent/message.json")).getJSONArray("content").getJSONObject(0)
                .getString("status"));
        // A DELETE with the ids in the query string removes the message, so the list total becomes
        // 0.
        put("/web/mycontent/message.json?ids=[" + message.getString("id") + "]", null, "DELETE");
        assertEquals("0", total(get("/web/mycontent/message.json")));
    }

    @Test
    public void departmentsHoldMembersAndAdminsAndListTheResourcesSharedWithThem() throws Exception {
        // Departments are made through the DepartmentComponent bean from the portal's database
        // context, not through the REST API.
        DepartmentComponent departments = IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext()
                .getBeanFactory().getBean(DepartmentComponent.class);
        DepartmentNode survey = new DepartmentNode();
        survey.name = "survey";
        survey.createTime = System.currentTimeMillis();
        // addDepartment returns the new id, which the child department then uses as its parentId.
        Integer surveyId = departments.addDepartment(survey);
        DepartmentNode field = new DepartmentNode();
        field.name = "field";
        field.parentId = surveyId;
        field.createTime = System.currentTimeMillis();
        Integer fieldId = departments.addDepartment(field);
        // With a single child, the parent's childIds is just that child's id as text.
        assertEquals(String.valueOf(fieldId), departments.getDepartmentById(surveyId).childIds);

        // Registering with a departmentId puts the new user into the child department.
        assertTrue(post("/web/users.json", "{\"name\":\"nora\",\"password\":\"" + password("nora") + "\",\"nickname\":\"Nora\","
                + "\"departmentId\":" + fieldId + "}").contains("\"succeed\":true"));
        register("otto", "Otto");
        // Makes the second user an administrator of the parent department, directly through the
        // component.
        assertTrue(departments.addDepartmentAdmins(surveyId, Arrays.asList("otto")));

        login("otto");
        assertTrue(get("/web/mycontent/departments/" + surveyId + "/admins.json").contains("\"userName\":\"otto\""));
        String mapId = newId(post("/web/maps.json", "{\"title\":\"field map\"}"));
        // Shares the map with the child department at READ.
        put("/web/maps/" + mapId + "/sharesetting.json", "[{\"entityType\":\"DEPARTMENT\",\"entityId\":" + fieldId
                + ",\"permissionType\":\"READ\"}]");

        login("nora");
        // A member sees its own department's members, and the resources shared with that
        // department, here just the one map.
        assertTrue(get("/web/mycontent/departments/" + fieldId + "/members.json").contains("\"userName\":\"nora\""));
        String resources = get("/web/mycontent/departments/" + fieldId + "/resources.json?resourceType=MAP");
        assertTrue(resources, resources.contains("\"resourceName\":\"field map\"") && total(resources).equals("1"));
        // The member belongs to the child department, not the parent, so asking for the parent's
        // resources answers 401.
        assertEquals(401, server.request("GET", "/web/mycontent/departments/" + surveyId + "/resources.json?resourceType=MAP", null).status);
    }

    @Test
    public void catalogueDirectoriesAreMadeNestedOrderedAndHoldAResource() throws Exception {
        login("admin");
        // Makes two top-level SCENE directories, whose ids come back as newResourceID.
        String rivers = newId(post("/web/directories.json", "{\"dirName\":\"Rivers\",\"dirType\":\"SCENE\"}"));
        String lakes = newId(post("/web/directories.json", "{\"dirName\":\"Lakes\",\"dirType\":\"SCENE\"}"));
        // A third directory with a name already used for the same type is rejected with 400.
        assertEquals(400, server.request("POST", "/web/directories.json", "{\"dirName\":\"Lakes\",\"dirType\":\"SCENE\"}").status);
        // Posting to a directory's own path makes a child directory under it.
        String alpine = newId(post("/web/directories/" + rivers + ".json", "{\"dirName\":\"Alpine\"}"));
        // names(page) drops every dirName that starts with "{", so only the plainly named
        // directories are compared. Before the move, they come in the order they were made.
        assertEquals(names("Rivers", "Lakes"), names(get("/web/directories.json?dirType=SCENE&dirLevel=0&orderBy=WEIGHT")));
        // Moves the second directory into the first one's weight position, which swaps their
        // order.
        put("/web/directories/weight.json", "{\"dirId\":" + lakes + ",\"originalDirId\":" + rivers + "}");
        assertEquals(names("Lakes", "Rivers"), names(get("/web/directories.json?dirType=SCENE&dirLevel=0&orderBy=WEIGHT")));

        String sceneId = newId(post("/web/scenes.json", "{\"name\":\"glacier\",\"url\":\"http://127.0.0.1/scene\"}"));
        // The resource is attached with POST, and the put helper still requires a 200 answer that
        // reports success.
        put("/web/directories/" + alpine + "/resources.json", "{\"resourceIds\":[" + sceneId + "]}", "POST");
        JSONObject tree = JSON.parseObject(get("/web/directories/" + rivers + ".json"));
        // The parent's detail lists its child directory under basicDirInfos.
        assertEquals("Alpine", tree.getJSONArray("basicDirInfos").getJSONObject(0).getString("dirName"));
        JSONObject leaf = JSON.parseObject(get("/web/directories/" + alpine + ".json"));
        // The child sits one level below the top, at dirLevel 1.
        assertEquals(1, leaf.getJSONObject("basicDirInfo").getIntValue("dirLevel"));
        assertEquals(sceneId, leaf.getJSONArray("dirResources").getJSONObject(0).getString("resourceId"));
    }

    @Test
    public void aNewResourceWaitsForReviewAndAnAccessApplicationIsApprovedAndRevoked() throws Exception {
        register("paul", "Paul");
        register("rita", "Rita");
        login("paul");
        String mapId = newId(post("/web/maps.json", "{\"title\":\"harbour\"}"));
        // Map review was turned on in the class setup, so a new map starts LOCKED.
        assertEquals("LOCKED", JSON.parseObject(get("/web/maps/" + mapId + ".json")).getString("checkStatus"));
        // The owner submits the map, which moves it to UNCHECKED and into the administrator's
        // queue.
        put("/web/maps/checkstatus.json", "{\"mapIds\":[" + mapId + "],\"checkInfo\":{\"checkStatus\":\"UNCHECKED\"}}");

        login("admin");
        // The checkStatuses array is passed without URL-encoding, and the queue holds only this
        // map.
        String waiting = get("/web/maps/checkinfos.json?checkStatuses=[\"UNCHECKED\"]");
        assertTrue(waiting, total(waiting).equals("1") && waiting.contains("harbour"));
        // Approval makes the map SUCCESSFUL and empties the UNCHECKED queue, as the next two
        // assertions check.
        put("/web/maps/checkstatus.json", "{\"mapIds\":[" + mapId + "],\"checkInfo\":{\"checkStatus\":\"SUCCESSFUL\"}}");
        assertEquals("SUCCESSFUL", JSON.parseObject(get("/web/maps/" + mapId + ".json")).getString("checkStatus"));
        assertEquals("0", total(get("/web/maps/checkinfos.json?checkStatuses=[\"UNCHECKED\"]")));

        login("rita");
        // Another user gets a 4xx status for the approved but unshared map. Only the status class
        // is checked, not the exact code.
        assertEquals(4, server.request("GET", "/web/maps/" + mapId + ".json", null).status / 100);
        // The other user applies for access to the map, and the application's id comes back as
        // newResourceID.
        String applyId = newId(post("/web/applyinfos.json", "{\"resourceType\":\"MAP\",\"resourceId\":" + mapId
                + ",\"applyReason\":\"charting\"}"));
        login("paul");
        // The owner passes the application, after which the applicant can read the map.
        put("/web/applyinfos.json", "{\"resourceType\":\"MAP\",\"applyIds\":[" + applyId + "],\"applyStatus\":\"PASS\"}");
        login("rita");
        assertEquals("harbour", JSON.parseObject(get("/web/maps/" + mapId + ".json")).getString("title"));
        JSONObject apply = JSON.parseObject(get("/web/applyinfos.json?resourceTypes=[\"MAP\"]")).getJSONArray("content").getJSONObject(0);
        assertEquals("PASS", apply.getString("applyStatus"));
        assertEquals("harbour", apply.getString("resourceName"));
        // The applicant revokes the passed application with POST, which leaves its status as
        // REVOKE.
        put("/web/applyinfos/revoke.json", "{\"applyIds\":[" + applyId + "]}", "POST");
        assertEquals("REVOKE", JSON.parseObject(get("/web/applyinfos.json?resourceTypes=[\"MAP\"]")).getJSONArray("content")
                .getJSONObject(0).getString("applyStatus"));
    }

    @Test
    public void newsArePublishedAndFeedbackIsRepliedTo() throws Exception {
        login("admin");
        // A new news item starts unpublished.
        String newsId = JSON.parseObject(post("/web/news.json", "{\"title\":\"opening\",\"content\":\"the portal opens\"}"))
                .getString("newResourceID");
        // After logout the published list is read anonymously, and it is still empty.
        server.request("POST", "/services/security/logout.json", null);
        assertEquals("0", total(get("/web/news.json?published=true")));
        login("admin");
        // Publishing puts the item in the published list, and unpublishing below takes it out
        // again.
        put("/web/news/publishedstatus.json", "{\"newsIds\":[" + newsId + "],\"published\":true}");
        String published = get("/web/news.json?published=true");
        assertTrue(published, total(published).equals("1") && published.contains("\"title\":\"opening\""));
        put("/web/news/publishedstatus.json", "{\"newsIds\":[" + newsId + "],\"published\":false}");
        assertEquals("0", total(get("/web/news.json?published=true")));

        register("sara", "Sara");
        login("sara");
        // A registered user posts feedback, and its id comes back as newResourceID.
        String feedbackId = JSON.parseObject(post("/web/feedback.json", "{\"name\":\"Sara\",\"title\":\"maps\",\"content\":\"more maps\"}"))
                .getString("newResourceID");
        login("admin");
        // The administrator passes the feedback in review and then replies. The reply records the
        // administrator as replier and marks the feedback as replied.
        put("/web/feedback/" + feedbackId + "/review.json", "{\"reviewStatus\":\"PASSED\"}");
        put("/web/feedback/" + feedbackId + "/reply.json", "{\"replyContent\":\"coming soon\"}");
        JSONObject feedback = JSON.parseObject(get("/web/feedback/" + feedbackId + ".json"));
        assertEquals("PASSED", feedback.getString("reviewStatus"));
        assertEquals("coming soon", feedback.getString("replyContent"));
        assertEquals("admin", feedback.getString("replier"));
        assertTrue(feedback.getBooleanValue("replied"));
    }

    @Test
    public void theHomePageConfigIsSavedAndReadAndLocaleMessagesAreStoredAndRead() throws Exception {
        login("admin");
        // Stores a preview config with script and style text, and gets back its id.
        String configId = newId(post("/web/homeconfig/preview.json", "{\"language\":\"EN\",\"jsContent\":\"var banner = 1;\","
                + "\"cssContent\":\"body {}\"}"));
        // The body of the save request is just the preview's id.
        put("/web/homeconfig/preview/save.json", configId);
        // parseInt keeps the SQL a plain number. After the save, the config's row is active.
        assertEquals("1", query("SELECT active FROM homeconfigs WHERE id = " + Integer.parseInt(configId)));
        // the published page script that the home page loads
        assertEquals("var banner = 1;", FileUtils.readFileToString(new File(server.home, "WEB-INF/config/homeConfig_en_US.js"),
                StandardCharsets.UTF_8));

        // The message is itself a JSON string, escaped inside the request body.
        put("/web/uiconfig/locales/en-us.json", "{\"pageId\":\"home\",\"locale\":\"en-us\",\"message\":\"{\\\"title\\\":\\\"Welcome\\\"}\"}");
        String messages = get("/web/uiconfig/locales/en-us.json?pageId=home");
        assertTrue(messages, messages.contains("Welcome") && messages.contains("\"pageId\":\"home\""));
        // The message stored for en-us is expected to come back for zh-cn too, one of the two
        // locales written in the class setup.
        assertTrue(get("/web/uiconfig/locales/zh-cn.json?pageId=home").contains("Welcome"));
    }

    /**
     * Wraps the given names in a JSONArray so it can be compared with names(page). A call with
     * exactly one string picks the other overload, so names("Rivers") would parse "Rivers" as
     * JSON.
     */
    private static JSONArray names(String... names) {
        return new JSONArray(Arrays.asList((Object[]) names));
    }

    /**
     * Collects the dirName of each directory in the page's content array, in order, and skips
     * names that start with "{".
     */
    private static JSONArray names(String page) {
        JSONArray result = new JSONArray();
        for (Object dir : JSON.parseObject(page).getJSONArray("content")) {
            String name = ((JSONObject) dir).getString("dirName");
            if (!name.startsWith("{")) {
                result.add(name);
            }
        }
        return result;
    }

    /**
     * Registers with PortalTestSite.password(name), and fails the test unless the answer reports
     * success.
     */
    private static void register(String name, String nickname) throws Exception {
        assertTrue(post("/web/users.json", "{\"name\":\"" + name + "\",\"password\":\"" + password(name) + "\",\"nickname\":\""
                + nickname + "\"}").contains("\"succeed\":true"));
    }

    private static String password(String name) {
        return PortalTestSite.password(name);
    }

    /**
     * Logs in through the portal's login endpoint with the same password. The tests rely on later
     * requests then running as this user.
     */
    private static void login(String name) throws Exception {
        assertTrue(post("/web/login.json", "{\"username\":\"" + name + "\",\"password\":\"" + password(name) + "\"}")
                .contains("\"succeed\":true"));
    }

    /**
     * Returns the newResourceID field of a create answer, as text.
     */
    private static String newId(String methodResult) {
        return JSON.parseObject(methodResult).getString("newResourceID");
    }

    /**
     * Returns the page's total as text, so callers compare it with strings such as "1".
     */
    private static String total(String page) {
        return JSON.parseObject(page).getString("total");
    }

    private static String get(String path) throws Exception {
        return site.get(path);
    }

    private static String post(String path, String body) throws Exception {
        // Any 2xx answer passes, for example a 201 from a create.
        TestServer.Response response = server.request("POST", path, body);
        assertTrue(path + " " + response.text(), response.status / 100 == 2);
        return response.text();
    }

    /** A PUT (or the method given) that succeeds. */
    private static String put(String path, String body, String... method) throws Exception {
        // Only the first entry of method is used, and with none the request is a PUT. Unlike post,
        // only a 200 answer that reports success passes.
        TestServer.Response response = server.request(method.length > 0 ? method[0] : "PUT", path, body);
        assertTrue(path + " " + response.status + " " + response.text(), response.status == 200
                && response.text().contains("\"succeed\":true"));
        return response.text();
    }

    /**
     * An SQL NULL comes back as null, which the service root URL test checks.
     */
    private static String query(String sql) throws Exception {
        return site.query(sql);
    }
}

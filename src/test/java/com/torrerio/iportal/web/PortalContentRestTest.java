/*
 * Drives the portal's /web REST endpoints end to end against one server that all the tests share.
 * The class setup starts a site with an administrator in a temporary folder and registers six
 * ordinary users, and each test then picks an identity by logging in before its requests. Every
 * JSON request goes through callFrom, which sends a Referer naming a portal page and asserts the
 * expected status. Helpers build JSON bodies and multipart uploads by string concatenation, create
 * hands back the new resource's id, and await and the timed loops poll for work the server
 * finishes in the background. The server and its database stay up across tests, so what one test
 * creates remains visible to the next.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.host.webapp.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's content through its REST API (/web/…), with the portal's handler tree behind the licence check
 * and its SQLite database: registered users make, list, read, change, share and delete maps and the other
 * content kinds, tag them, keep favourites, and export their content to a package.
 */
public class PortalContentRestTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * A layer given when a map is made; later reads find its name "World" under the map content's
     * baseLayer, so the portal makes this layer the base layer.
     */
    private static final String LAYER = "{\"title\":\"World\",\"name\":\"World\",\"type\":\"SUPERMAP_REST\","
            + "\"url\":\"http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World\"}";
    /**
     * Set once in start and shared by every test and helper; server is the same site's server,
     * kept apart for raw requests that need extra headers or byte bodies.
     */
    private static PortalTestSite site;
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The site's home is a fresh "home" directory under the class folder, so every run starts
        // with an empty portal.
        site = PortalTestSite.startWithAdmin(new File(folder.getRoot(), "home"));
        server = site.server;
        // Each user registers with the same password, the one that login(name) supplies; a
        // registration that does not answer 200 fails the whole class before any test runs.
        for (String name : new String[] {"alice", "bob", "carol", "dave", "erin", "frank"}) {
            call(200, "POST", "/web/users.json", "{\"name\":\"" + name + "\",\"password\":\"Pass@2026x\",\"nickname\":\"" + name + "\"}");
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closes the site once all the tests have run.
        site.close();
    }

    @Test
    public void webMapsAreMadeListedReadChangedSharedAndDeleted() throws Exception {
        login("alice");
        // The first map carries LAYER and the second has none; both count toward alice's total of
        // 2 below.
        String first = create("maps", "{\"title\":\"First map\",\"epsgCode\":3857,\"layers\":[" + LAYER + "]}");
        String second = create("maps", "{\"title\":\"Second map\",\"epsgCode\":3857}");
        // The userNames filter is a JSON array written straight into the query string; total reads
        // the "total" field of the list answer.
        assertEquals(2, total("/web/maps.json?userNames=[\"alice\"]"));
        // The map.json path returns the map's content, while /maps/{id}.json returns the resource
        // record with its title; the test checks both after each change.
        JSONObject content = JSON.parseObject(call(200, "GET", "/web/maps/" + first + "/map.json", null));
        assertEquals("First map", content.getString("title"));
        // Changing the record also changes the content's title, as the two reads that follow
        // check.
        call(200, "PUT", "/web/maps/" + first + ".json", "{\"title\":\"First map, changed\",\"epsgCode\":3857,\"layers\":[" + LAYER + "]}");
        assertEquals("First map, changed", JSON.parseObject(call(200, "GET", "/web/maps/" + first + ".json", null)).getString("title"));
        content = JSON.parseObject(call(200, "GET", "/web/maps/" + first + "/map.json", null));
        assertEquals("First map, changed", content.getString("title"));
        assertEquals("World", content.getJSONObject("baseLayer").getString("name"));
        // the map JSON itself, in the 2.x layout and in the 3.x one with sources; the map takes its title from it
        call(200, "PUT", "/web/maps/" + first + "/map.json", "{\"version\":\"2.3.0\",\"title\":\"First map, 2.x\","
                + "\"projection\":\"EPSG:3857\",\"center\":{\"x\":1,\"y\":2},\"level\":5,\"baseLayer\":{\"layerType\":\"TILE\",\"name\":\"World\","
                + "\"url\":\"http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World\"},\"layers\":[]}");
        content = JSON.parseObject(call(200, "GET", "/web/maps/" + first + "/map.json", null));
        assertEquals(5, content.getIntValue("level"));
        assertEquals("First map, 2.x", JSON.parseObject(call(200, "GET", "/web/maps/" + first + ".json", null)).getString("title"));
        call(200, "PUT", "/web/maps/" + first + "/map.json", "{\"version\":\"3.0.0\",\"name\":\"First map, 3.x\",\"center\":[10,20],"
                + "\"zoom\":4,\"crs\":\"EPSG:4326\",\"sources\":{\"world\":{\"type\":\"raster\",\"tiles\":[\"http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World/zxyTileImage.png\"]}},"
                + "\"layers\":[{\"id\":\"world\",\"type\":\"raster\",\"source\":\"world\"}]}");
        content = JSON.parseObject(call(200, "GET", "/web/maps/" + first + "/map.json", null));
        assertEquals("raster", content.getJSONObject("sources").getJSONObject("world").getString("type"));
        assertEquals("First map, 3.x", JSON.parseObject(call(200, "GET", "/web/maps/" + first + ".json", null)).getString("title"));
        // The 2.x layout requires a projection, so this body is refused with 400 and the message
        // names the missing key.
        assertTrue(call(400, "PUT", "/web/maps/" + first + "/map.json", "{\"version\":\"2.3.0\",\"title\":\"No projection\"}")
                .contains("required key [projection] not found"));

        // Before any sharing, bob's filtered list holds none of alice's maps and a direct read is
        // refused with 409.
        login("bob");
        assertEquals(0, total("/web/maps.json?userNames=[\"alice\"]"));
        call(409, "GET", "/web/maps/" + first + ".json", null);
        login("alice");
        // For a single map the share setting body is just the entity array; round uses the bulk
        // form that wraps it with ids.
        call(200, "PUT", "/web/maps/" + first + "/sharesetting.json", toBob());
        login("bob");
        assertEquals(1, total("/web/maps.json?userNames=[\"alice\"]"));
        assertEquals("First map, 3.x", JSON.parseObject(call(200, "GET", "/web/maps/" + first + ".json", null)).getString("title"));

        login("alice");
        // A single map is deleted by its own path; round deletes the other kinds through an ids
        // query instead.
        call(200, "DELETE", "/web/maps/" + second + ".json", null);
        call(404, "GET", "/web/maps/" + second + ".json", null);
        // Only the first map is left, so alice's count drops from 2 to 1.
        assertEquals(1, total("/web/maps.json?userNames=[\"alice\"]"));
        // A map made without a title is refused with 400.
        assertTrue(call(400, "POST", "/web/maps.json", "{\"epsgCode\":3857}").contains("The parameter title is null."));
    }

    @Test
    public void theOtherContentKindsGoTheSameRound() throws Exception {
        // The arguments name the path segment, the field that holds the name, extra JSON fields
        // appended after the name, and whether bob's filtered list shows the shared item.
        round("scenes", "name", ",\"url\":\"http://127.0.0.1:8090/iserver/services/3D-world/rest/realspace\"", true);
        round("apps", "appName", ",\"address\":\"http://127.0.0.1:8090/apps/one\",\"type\":\"WEBAPP\"", true);
        // the list of builder apps is always the caller's own
        round("builderapps", "title", "", false);
        round("mapdashboards", "name", ",\"content\":\"{}\"", true);
        // notebooks, insights workspaces and 3D designs stay behind their licence
        assertTrue(call(403, "GET", "/web/notebooks.json", null).contains("The licence check failed."));
        assertTrue(call(403, "GET", "/web/insightsworkspaces.json", null).contains("The licence check failed."));
        assertTrue(call(403, "GET", "/web/3d_designs.json", null).contains("The licence check for 3D design failed."));
    }

    /**
     * The web pages' settings shipped with the webapp: themes, common setting and languages; a theme and a common
     * setting that the administrator saves are read back. The portal's config answers on the shipped settings.
     */
    @Test
    public void uiSettingsAreReadAndSavedAndThePortalConfigAnswers() throws Exception {
        // The administrator's password comes from the site, not the password shared by the users
        // registered in start.
        login("admin", PortalTestSite.password("admin"));
        assertEquals("default", JSON.parseObject(call(200, "GET", "/web/uiconfig/themes.json", null)).getString("default"));
        // The shipped languages list holds two entries.
        assertEquals(2, JSON.parseObject(call(200, "GET", "/web/uiconfig/locales.json", null)).getJSONArray("locales").size());
        String theme = "{\"themeSetting\":{\"header\":{},\"resourceHeader\":{},\"body\":{},\"components\":{},\"footer\":{}}}";
        // The theme is JSON-encoded a second time, so it arrives as a string in the content field,
        // and the read at the next lines expects that same text back exactly.
        call(200, "POST", "/web/uiconfig/themes.json", "{\"name\":\"dark\",\"label\":\"Dark\",\"content\":" + JSON.toJSONString(theme) + "}");
        assertTrue(call(200, "GET", "/web/uiconfig/themes.json", null).contains("\"name\":\"dark\""));
        assertEquals(theme, call(200, "GET", "/web/uiconfig/themes/dark.json", null));
        // Before the PUT below, menus is an empty array, which fastjson renders as the string
        // "[]".
        assertEquals("[]", JSON.parseObject(call(200, "GET", "/web/uiconfig/commonsetting.json", null)).getString("menus"));
        call(200, "PUT", "/web/uiconfig/commonsetting.json", "{\"menus\":[{\"id\":\"maps\"}]}");
        assertEquals("maps", JSON.parseObject(call(200, "GET", "/web/uiconfig/commonsetting.json", null)).getJSONArray("menus")
                .getJSONObject(0).getString("id"));
        assertEquals("http://127.0.0.1:8195", JSON.parseObject(call(200, "GET", "/web/config/portal.json", null))
                .getJSONObject("serviceProxy").getString("proxyServerRootUrl"));
    }

    /** The portal's pages take their settings from the shipped page configs until the administrator saves one. */
    @Test
    public void pageConfigsAreReadAndSaved() throws Exception {
        login("admin", PortalTestSite.password("admin"));
        // Each shipped page config is an empty object; trim lets the comparison ignore whitespace
        // around the body.
        for (String page : new String[] {"home", "resourcecenter", "appcenter"}) {
            assertEquals("{}", call(200, "GET", "/web/uiconfig/pages/" + page + ".json", null).trim());
        }
        // Only home is saved; reading it back returns the saved banner in place of the shipped
        // empty object.
        call(200, "PUT", "/web/uiconfig/pages/home.json", "{\"banner\":{\"title\":\"World\"}}");
        assertEquals("World", JSON.parseObject(call(200, "GET", "/web/uiconfig/pages/home.json", null))
                .getJSONObject("banner").getString("title"));
    }

    /**
     * Takes one kind through create, list, change, share, read as bob and delete, acting as alice
     * apart from bob's checks. more is appended raw after the name, so it is either empty or
     * starts with a comma; for example round("scenes", "name", ",\"url\":\"…\"", true) posts
     * {"name":"One","url":"…"} to /web/scenes.json.
     */
    private static void round(String kind, String nameField, String more, boolean listsShared) throws Exception {
        login("alice");
        String id = create(kind, "{\"" + nameField + "\":\"One\"" + more + "}");
        // The kind is the assertion message, so a failure names the content kind that broke.
        assertEquals(kind, 1, total("/web/" + kind + ".json?userNames=[\"alice\"]"));
        call(200, "PUT", "/web/" + kind + "/" + id + ".json", "{\"" + nameField + "\":\"One, changed\"" + more + "}");
        assertEquals("One, changed", JSON.parseObject(call(200, "GET", "/web/" + kind + "/" + id + ".json", null)).getString(nameField));
        login("bob");
        assertEquals(kind, 0, total("/web/" + kind + ".json?userNames=[\"alice\"]"));
        login("alice");
        // The bulk share setting takes an ids array plus the entities; the id is numeric text and
        // goes in unquoted.
        call(200, "PUT", "/web/" + kind + "/sharesetting.json", "{\"ids\":[" + id + "],\"entities\":" + toBob() + "}");
        login("bob");
        // listsShared decides whether bob's list filtered to alice should count the shared item as
        // 1 or stay at 0.
        assertEquals(kind, listsShared ? 1 : 0, total("/web/" + kind + ".json?userNames=[\"alice\"]"));
        String read = call(200, "GET", "/web/" + kind + "/" + id + ".json", null);
        // The record bob reads carries its share entries, bob's own READ entry among them.
        assertTrue(read, read.contains("\"entityName\":\"bob\""));
        login("alice");
        // Deletion goes by an ids query; the read that follows must then answer 404.
        call(200, "DELETE", "/web/" + kind + ".json?ids=[" + id + "]", null);
        call(404, "GET", "/web/" + kind + "/" + id + ".json", null);
    }

    @Test
    public void tagsAndCustomFieldsOfAResource() throws Exception {
        login("frank");
        String map = create("maps", "{\"title\":\"Tagged map\",\"epsgCode\":3857,\"tags\":[\"river\",\"city\"]}");
        // Keyword search matches tag names, so "riv" finds river and not city.
        String tags = call(200, "GET", "/web/tags.json?keywords=[\"riv\"]", null);
        assertTrue(tags, tags.contains("\"river\"") && !tags.contains("\"city\""));
        // Only this map carries the tag city, so the tag filter finds one map.
        assertEquals(1, total("/web/maps.json?tags=[\"city\"]"));

        login("admin", "Admin@2026x");
        // Custom fields are set per resource type by the administrator; the field's id "owner" is
        // what a value refers to below.
        call(200, "PUT", "/web/resource/types/MAP/customfields.json", "[{\"id\":\"owner\",\"name\":\"Owner\",\"type\":\"STRING\",\"ordinal\":1}]");
        assertTrue(call(200, "GET", "/web/resource/types/MAP/customfields.json", null).contains("\"name\":\"Owner\""));
        login("frank");
        // An item is named by its type and id run together, so a map with id 12 becomes MAP12.
        call(200, "PUT", "/web/resource/items/MAP" + map + "/customfieldvalues.json", "[{\"fieldId\":\"owner\",\"fieldValue\":\"River board\"}]");
        // A second PUT for the same field replaces the value rather than adding one, so the read
        // below finds a single value holding the latest text.
        call(200, "PUT", "/web/resource/items/MAP" + map + "/customfieldvalues.json", "[{\"fieldId\":\"owner\",\"fieldValue\":\"City board\"}]");
        JSONArray values = JSON.parseArray(call(200, "GET", "/web/resource/items/MAP" + map + "/customfieldvalues.json", null));
        assertEquals(1, values.size());
        assertEquals("City board", values.getJSONObject(0).getString("fieldValue"));
    }

    @Test
    public void favouritesAndRecentResources() throws Exception {
        login("frank");
        // made in the 3D app, whose page the portal records as the one the scene was last edited in
        String scene = JSON.parseObject(callFrom("/apps/earth/v2/index.html", 200, "POST", "/web/scenes.json",
                "{\"name\":\"Favourite scene\",\"url\":\"http://127.0.0.1:8090/iserver/services/3D/rest/realspace\"}")).getString("newResourceID");
        String favourite = "{\"resourceType\":\"SCENE\",\"resourceId\":" + scene + "}";
        call(200, "POST", "/web/mycontent/favorites/resources.json", favourite);
        // Adding the same favourite a second time is refused with 400.
        assertTrue(call(400, "POST", "/web/mycontent/favorites/resources.json", favourite).contains("The resource is already a favorite."));
        // Reading the favourite reports a favoriteCount of 1 for the scene.
        assertTrue(call(200, "GET", "/web/mycontent/favorites/resources/SCENE/" + scene + ".json", null).contains("\"favoriteCount\":1"));
        call(200, "DELETE", "/web/mycontent/favorites/resources/SCENE/" + scene + ".json", null);
        // Once removed, the favourite answers 404.
        call(404, "GET", "/web/mycontent/favorites/resources/SCENE/" + scene + ".json", null);

        // the records are written every five seconds
        long deadline = System.currentTimeMillis() + 20000;
        String recent = call(200, "GET", "/web/mycontent/recent/resources.json?operationType=EDIT", null);
        while (!recent.contains("\"resourceId\":" + scene) && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            recent = call(200, "GET", "/web/mycontent/recent/resources.json?operationType=EDIT", null);
        }
        assertTrue(recent, recent.contains("\"resourceId\":" + scene) && recent.contains("\"appType\":\"EARTH\""));
        // Without operationType the recent list is refused with 400.
        call(400, "GET", "/web/mycontent/recent/resources.json", null);
    }

    @Test
    public void myContentListsTheUsersResources() throws Exception {
        login("carol");
        // Carol makes one resource of each kind, so each of her content lists below holds exactly
        // one.
        create("maps", "{\"title\":\"Carol's map\",\"epsgCode\":3857}");
        create("scenes", "{\"name\":\"Carol's scene\",\"url\":\"http://127.0.0.1:8090/iserver/services/3D/rest/realspace\"}");
        create("apps", "{\"appName\":\"Carol's app\",\"address\":\"http://127.0.0.1:8090/apps/two\",\"type\":\"WEBAPP\"}");
        create("mapdashboards", "{\"name\":\"Carol's dashboard\",\"content\":\"{}\"}");
        for (String kind : new String[] {"maps", "scenes", "apps", "mapdashboards"}) {
            String mine = call(200, "GET", "/web/mycontent/" + kind + ".json", null);
            // The comma after the 1 keeps a total such as 10 from matching.
            assertTrue(mine, mine.contains("\"total\":1,") && mine.contains("Carol's"));
        }
    }

    @Test
    public void resourcesAreExportedToAPackageAndImportedAgain() throws Exception {
        login("erin");
        // a map whose layer has no bounds keeps its content in the 1.0.0 layout
        String map = create("maps", "{\"title\":\"Exported map\",\"epsgCode\":3857,\"layers\":[" + LAYER + "]}");
        // A map whose layer has no bounds keeps version 1.0.0 in its content.
        assertEquals("1.0.0", JSON.parseObject(call(200, "GET", "/web/maps/" + map + "/map.json", null)).getString("version"));
        // The dashboard's content is JSON inside a JSON string, hence the triple escaping; the
        // server receives content {"components":{}}.
        String dashboard = create("mapdashboards", "{\"name\":\"Exported dashboard\",\"content\":\"{\\\"components\\\":{}}\"}");
        // The POST only starts the export; await then polls its details until exportStatus is no
        // longer RUNNING.
        call(200, "POST", "/web/resources/export_v1.json", "{\"resources\":[{\"resourceType\":\"MAP\",\"resourceId\":" + map
                + "},{\"resourceType\":\"MAP_DASHBOARD\",\"resourceId\":" + dashboard + "}]}");
        String details = await("/web/resources/export_v1/details.json", "exportStatus");
        // Both resources must be marked isExportSucceed; the details text is the failure message.
        assertEquals(details, 2, JSON.parseObject(details).getJSONArray("latestExportedResources").stream()
                .filter(resource -> ((JSONObject) resource).getBooleanValue("isExportSucceed")).count());
        // Fetched through the server directly so the test can read the header and keep the
        // package's raw bytes for the upload below.
        TestServer.Response result = server.request("GET", "/web/resources/export_v1/result.json", null);
        assertEquals(200, result.status);
        assertEquals("attachment;filename=exported-resources.zip", result.header("Content-disposition"));

        // the package goes in as a data item of the importing user
        login("dave");
        // Registers an EPKG data item for dave first; its childID is the target of the upload and
        // the dataId of the import.
        String epkg = JSON.parseObject(call(200, "POST", "/web/mycontent/datas.json",
                "{\"fileName\":\"exported-resources.epkg\",\"type\":\"EPKG\"}")).getString("childID");
        // The multipart body is written as bytes: boundary, part header, the raw package and the
        // closing boundary with its trailing dashes. Writing bytes keeps the binary package from
        // passing through string decoding.
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        upload.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"exported-resources.epkg\"\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        upload.write(result.body);
        upload.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        TestServer.Response uploaded = server.requestBytes("POST", "/web/mycontent/datas/" + epkg + "/upload.json", upload.toByteArray(),
                "Content-Type", "multipart/form-data; boundary=" + BOUNDARY, "Referer", server.url("/web/"));
        assertEquals(uploaded.text(), 200, uploaded.status);
        // The import, like the export, runs in the background and is awaited through its own
        // status field.
        call(200, "POST", "/web/resources/import_v1.json", "{\"dataId\":" + epkg + "}");
        details = await("/web/resources/import_v1/details.json", "importStatus");
        assertEquals(details, 2, JSON.parseObject(details).getJSONArray("latestImportedResources").stream()
                .filter(resource -> ((JSONObject) resource).getBooleanValue("isImportSucceed")).count());
        // Dave has made no maps before, so the imported map is the only one in his list and the
        // first item is it.
        JSONObject maps = JSON.parseObject(call(200, "GET", "/web/mycontent/maps.json", null));
        assertEquals(1, maps.getIntValue("total"));
        String imported = maps.getJSONArray("content").getJSONObject(0).getString("id");
        JSONObject content = JSON.parseObject(call(200, "GET", "/web/maps/" + imported + "/map.json", null));
        assertEquals("Exported map", content.getString("title"));
        // The base layer comes through the export and import unchanged.
        assertEquals("World", content.getJSONObject("baseLayer").getString("name"));
        assertTrue(call(200, "GET", "/web/mycontent/mapdashboards.json", null).contains("Exported dashboard"));
    }

    /**
     * A file attached to an application is read by the applicant and by the owner of the applied resource, in
     * whole or in a range, and by no one else.
     */
    @Test
    public void applicationFilesAreReadInWholeOrInRangesByTheApplicantAndTheResourceOwnerOnly() throws Exception {
        login("frank");
        String map = create("maps", "{\"title\":\"Applied map\",\"epsgCode\":3857}");
        login("bob");
        // Bob applies for frank's map; the applyinfo's id is where the file is attached.
        String apply = create("applyinfos", "{\"resourceType\":\"MAP\",\"resourceId\":" + map + ",\"applyReason\":\"charting\","
                + "\"applyStatus\":\"CREATED\"}");
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        // The attached file holds ten bytes, "0123456789", so a range can be checked against known
        // positions.
        upload.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"reason.txt\"\r\n\r\n0123456789\r\n--"
                + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        TestServer.Response uploaded = server.requestBytes("POST", "/web/applyinfos/" + apply + "/files.json", upload.toByteArray(),
                "Content-Type", "multipart/form-data; boundary=" + BOUNDARY, "Referer", server.url("/web/"));
        assertEquals(uploaded.text(), 200, uploaded.status);
        // The file's path is built from the newResourceID that the upload answer carries.
        String file = "/web/applyinfos/" + apply + "/files/" + JSON.parseObject(uploaded.text()).getString("newResourceID") + ".json";

        assertEquals("0123456789", call(200, "GET", file, null));
        // bytes=2-4 is inclusive at both ends, so the answer is the three bytes "234" with status
        // 206.
        TestServer.Response range = server.request("GET", file, null, "Range", "bytes=2-4", "Referer", server.url("/web/"));
        assertEquals(206, range.status);
        assertEquals("234", range.text());
        login("frank");
        assertEquals("0123456789", call(200, "GET", file, null));
        login("carol");
        // Dividing by 100 accepts any 4xx answer, so the test does not depend on which refusal
        // code is used.
        assertEquals(4, server.request("GET", file, null, "Referer", server.url("/web/")).status / 100);
        assertEquals(4, server.request("DELETE", file, null, "Referer", server.url("/web/")).status / 100);
        login("bob");
        // Bob can still read the file after carol's delete attempt, which shows that the attempt
        // removed nothing.
        assertEquals("0123456789", call(200, "GET", file, null));
    }

    /** Changes to a scene, dashboard, directory or group that does not exist are answered as the client's error. */
    @Test
    public void changesToContentThatDoesNotExistAreRefusedAsTheClientsError() throws Exception {
        login("admin", PortalTestSite.password("admin"));
        // 98765 serves as an id that names no content; scenes and dashboards answer 404 for both
        // the full change and the attributes change.
        call(404, "PUT", "/web/scenes/98765.json", "{\"name\":\"Gone\",\"url\":\"http://127.0.0.1:8090/iserver/services/3D/rest/realspace\"}");
        call(404, "PUT", "/web/scenes/98765/attributes.json", "{\"name\":\"Gone\"}");
        call(404, "PUT", "/web/mapdashboards/98765.json", "{\"name\":\"Gone\",\"content\":\"{}\"}");
        call(404, "PUT", "/web/mapdashboards/98765/attributes.json", "{\"name\":\"Gone\"}");
        // Directories answer such changes with 400 rather than 404.
        call(400, "PUT", "/web/directories/98765.json", "{\"dirName\":\"Gone\"}");
        call(400, "POST", "/web/directories/98765.json", "{\"dirName\":\"Gone\"}");
        login("frank");
        // Applying to join a group that does not exist answers 404.
        call(404, "POST", "/web/groups/98765/members/applyinfo.json", "{\"applyReason\":\"let me in\"}");
    }

    /** Another user can neither take resources out of a user's personal directory nor delete them through it. */
    @Test
    public void theResourcesOfAPersonalDirectoryStayWithItsOwner() throws Exception {
        login("frank");
        String map = create("maps", "{\"title\":\"Filed map\",\"epsgCode\":3857}");
        // The same directory JSON both makes the directory and, as basicDirInfo, names it when the
        // map is filed into it.
        String dir = "{\"dirName\":\"Filed\",\"dirType\":\"MAP\",\"isPersonal\":true}";
        String dirId = create("directories", dir);
        call(200, "POST", "/web/directories/resources.json", "{\"basicDirInfo\":" + dir + ",\"dirResource\":{\"resourceId\":" + map + "}}");
        login("erin");
        // The setting travels as a URL-encoded JSON query parameter; isDeleteResources asks for
        // the map itself to be deleted as well.
        String setting = URLEncoder.encode("{\"resourceIds\":[" + map + "],\"parentDirId\":" + dirId + ",\"isDeleteResources\":true}", "UTF-8");
        assertEquals(4, server.request("DELETE", "/web/directories.json?deleteDirOrResSetting=" + setting, null,
                "Referer", server.url("/web/")).status / 100);
        login("frank");
        // The map is still there for its owner after erin's refused request.
        assertEquals("Filed map", JSON.parseObject(call(200, "GET", "/web/maps/" + map + ".json", null)).getString("title"));
    }

    /** A user changes the address of a service to one that another user has registered for a service of their own. */
    @Test
    public void aServiceIsMovedToAnAddressThatAnotherUserRegistered() throws Exception {
        // Alice registers this address first; bob then moves his own service onto it.
        String shared = "http://127.0.0.1:1/iserver/services/map-shared/rest";
        login("alice");
        create("services", service(shared));
        login("bob");
        String mine = create("services", service("http://127.0.0.1:1/iserver/services/map-bob/rest"));
        // Moving to an address that another user registered succeeds.
        String changed = call(200, "PUT", "/web/services/" + mine + ".json", service(shared));
        assertTrue(changed, changed.contains("\"succeed\":true"));
        // the same address twice for one user stays refused
        create("services", service("http://127.0.0.1:1/iserver/services/map-bob2/rest"));
        // Moving to an address that bob registered himself is refused with 400.
        call(400, "PUT", "/web/services/" + mine + ".json", service("http://127.0.0.1:1/iserver/services/map-bob2/rest"));
    }

    /**
     * Puts the address both in linkPage and in the metadata's onLineSrc linkage, with a fixed
     * title.
     */
    private static String service(String address) {
        return "{\"type\":\"OTHERS\",\"disableOnlineDetection\":true,\"linkPage\":\"" + address + "\",\"metadata\":{\"distInfo\":"
                + "{\"onLineSrc\":{\"linkage\":\"" + address + "\"}},\"dataIdInfo\":{\"dataIdent\":{\"idCitation\":{\"resTitle\":\"w\"}}}}}";
    }

    /** An SVG picture uploaded for the portal's pages is stored with its text as sent, in UTF-8. */
    @Test
    public void anUploadedSvgKeepsItsText() throws Exception {
        login("admin", PortalTestSite.password("admin"));
        // The text holds non-ASCII characters, so storing it in any charset other than UTF-8 would
        // change the bytes read back below.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"><text>Café 地图</text></svg>";
        // The target is relative to the server's home, as the read from server.home below shows.
        uploadSvg("./resources/web-ui/uploaded/logo.svg", svg);
        assertEquals(svg, FileUtils.readFileToString(new File(server.home, "resources/web-ui/uploaded/logo.svg"), StandardCharsets.UTF_8));
    }

    /** A map dashboard is sent to the printing service that the portal's settings name, and its answer comes back. */
    @Test
    public void aMapDashboardIsSentToThePrintingService() throws Exception {
        login("alice");
        String dashboard = create("mapdashboards", "{\"name\":\"Printed dashboard\",\"content\":\"{}\"}");
        // Collects every request body that the stub printing service receives.
        StringBuilder received = new StringBuilder();
        // Port 0 lets the system choose a free port, which is read back when the settings are
        // written.
        HttpServer printing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The stub answers every job with the fixed JSON below and its exact length; the settings
        // below name its base URL, under which this path lies.
        printing.createContext("/webprinting/jobs.json", exchange -> {
            received.append(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            byte[] answer = "{\"succeed\":true,\"id\":\"job1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        printing.start();
        try {
            site.settings("<webPrintingConfig><webPrintingUrl>http://127.0.0.1:" + printing.getAddress().getPort()
                    + "/webprinting</webPrintingUrl></webPrintingConfig>");
            // The job's content URL points at the dashboard on this portal.
            String job = "{\"content\":{\"type\":\"MAPDASHBOARD\",\"url\":\"" + server.url("/web/mapdashboards/" + dashboard + ".json") + "\"}}";
            long deadline = System.currentTimeMillis() + 20000;
            TestServer.Response response = server.request("POST", "/web/webprinting/jobs.json", job, "Referer", server.url("/web/"));
            // the portal reads its changed settings file a moment later
            while (response.status == 503 && System.currentTimeMillis() < deadline) {
                Thread.sleep(200);
                response = server.request("POST", "/web/webprinting/jobs.json", job, "Referer", server.url("/web/"));
            }
            assertEquals(response.text(), 200, response.status);
            assertTrue(response.text(), response.text().contains("\"id\":\"job1\""));
            // The printing service must have received the dashboard's URL inside the job.
            assertTrue(received.toString(), received.toString().contains("/web/mapdashboards/" + dashboard + ".json"));
        } finally {
            // Runs whether or not the assertions passed: the stub stops at once and the settings
            // are written again without the printing element.
            printing.stop(0);
            site.settings("");
        }
    }

    /** A scene given a new thumbnail stores its address on this portal in the placeholder form, not tied to this host. */
    @Test
    public void aSceneGivenANewThumbnailStoresItsLocalAddressWithThePlaceholder() throws Exception {
        login("bob");
        String scene = create("scenes", "{\"name\":\"Local scene\",\"url\":\"http://127.0.0.1:8090/iserver/services/3D/rest/realspace\"}");
        // The picture is stored under the scene's temp thumbnail folder; the leading dot added
        // below makes the path relative for uploadSvg.
        String thumbnail = "/resources/thumbnail/scene/temp/" + scene + "/shot.svg";
        uploadSvg("." + thumbnail, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"></svg>");
        // Both the service URL and the thumbnail are given as absolute addresses on this server.
        call(200, "PUT", "/web/scenes/" + scene + ".json", "{\"name\":\"Local scene\",\"url\":\"" + server.url("/services/3D-local/rest/realspace")
                + "\",\"thumbnail\":\"" + server.url(thumbnail) + "\"}");
        // Reads the stored value straight from the database, since the API may return the address
        // in another form.
        String url = site.query("SELECT url FROM scenes WHERE id = " + scene);
        assertTrue(url, url.startsWith("${iportalDirectoryServicesRootUrl}/..") && url.endsWith("/services/3D-local/rest/realspace"));
    }

    /** Polls a task's details until its status is no longer RUNNING. */
    private static String await(String path, String statusField) throws Exception {
        // Waits up to 60 seconds, polling every 100 ms; it returns the last details even if they
        // are still RUNNING, so the caller's count assertion fails with that text.
        long deadline = System.currentTimeMillis() + 60000;
        String details = call(200, "GET", path, null);
        while ("RUNNING".equals(JSON.parseObject(details).getString(statusField)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            details = call(200, "GET", path, null);
        }
        return details;
    }

    /**
     * Separates the parts of every multipart body built here, so it must not appear inside any
     * part's content.
     */
    private static final String BOUNDARY = "----portalcontenttest";

    /**
     * Grants the user bob READ; used on its own for a single map and as the entities of the bulk
     * share setting.
     */
    private static String toBob() {
        return "[{\"entityType\":\"USER\",\"entityName\":\"bob\",\"permissionType\":\"READ\"}]";
    }

    private static void login(String name) throws Exception {
        // The password that every user registered in start shares.
        login(name, "Pass@2026x");
    }

    private static void login(String name, String password) throws Exception {
        // Success is judged by "succeed":true in the answer; the tests' later checks of what each
        // user sees rest on the requests that follow running as this user.
        assertTrue(call(200, "POST", "/web/login.json", "{\"username\":\"" + name + "\",\"password\":\"" + password + "\"}")
                .contains("\"succeed\":true"));
    }

    private static String create(String kind, String body) throws Exception {
        // Asserts status 200 and succeed true; the id comes back as text and is placed unquoted
        // into later JSON and paths.
        JSONObject result = JSON.parseObject(call(200, "POST", "/web/" + kind + ".json", body));
        assertTrue(result.toJSONString(), result.getBooleanValue("succeed"));
        return result.getString("newResourceID");
    }

    /** Uploads an SVG picture from a page of the portal to toFile (named as its last path part) and checks it was taken. */
    private static void uploadSvg(String toFile, String svg) throws Exception {
        // The filename is the last part of toFile, so "./resources/web-ui/uploaded/logo.svg" is
        // sent as "logo.svg".
        byte[] upload = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + toFile.substring(toFile.lastIndexOf('/') + 1) + "\"\r\nContent-Type: image/svg+xml\r\n\r\n" + svg + "\r\n--"
                + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        TestServer.Response uploaded = server.requestBytes("POST", "/web/uploadfile.json?toFile=" + toFile, upload,
                "Content-Type", "multipart/form-data; boundary=" + BOUNDARY, "Referer", server.url("/web/"));
        // An accepted upload answers 201, not 200.
        assertEquals(uploaded.text(), 201, uploaded.status);
    }

    private static int total(String path) throws Exception {
        // fastjson's getIntValue gives 0 when "total" is absent, so a list answer without it
        // counts as empty.
        return JSON.parseObject(call(200, "GET", path, null)).getIntValue("total");
    }

    /** Sends a request from a page of the portal (its Referer, as the login's check asks) and checks the status. */
    private static String call(int status, String method, String path, String body) throws Exception {
        // Uses the portal's /web/ page as the Referer for every request that needs no other page.
        return callFrom("/web/", status, method, path, body);
    }

    private static String callFrom(String page, int status, String method, String path, String body) throws Exception {
        // page is turned into an absolute Referer on this server; the assertion message carries
        // the method, path and response text.
        TestServer.Response response = server.request(method, path, body, "Referer", server.url(page));
        assertEquals(method + " " + path + " " + response.text(), status, response.status);
        return response.text();
    }

    private static void execute(String sql, String... values) throws Exception {
        site.execute(sql, values);
    }
}

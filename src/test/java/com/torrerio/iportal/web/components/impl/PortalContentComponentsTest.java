/*
 * Runs the portal's DAOs and components against the database described by the shipped
 * default_iportal.xml, inside a temporary iserver.home. Static fields capture the previous home
 * property, config path, iServer home and security Manager when the class loads. start points all
 * of these at the temporary folder and parses the default setting, which it hands to
 * IportalSettingManager through a proxy ServerConfiguration. It then connects the database context
 * and inserts three creator users. Tests fetch beans from that context through bean. stop destroys
 * the context, clears both singletons, puts the four saved values back and deletes the folder.
 */
package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.Design3DSearchParameter;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.NotebookSearchParameter;
import com.torrerio.iportal.web.commontypes.ResOverviewEntity;
import com.torrerio.iportal.web.commontypes.ResOverviewInfoParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.WebAppObject;
import com.torrerio.iportal.web.components.NotebookComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.MultiTableDao;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.IportalSettingParser;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's content through its components on the database that a fresh start makes (the shipped default
 * config's SQLite file in a temporary home), where the REST API does not reach (PortalContentRestTest holds the
 * rest): the licensed content kinds and the overview of a user's resources of every kind.
 */
public class PortalContentComponentsTest {
    /**
     * Captured at class load, before start changes them, so stop can put them back; these four are
     * restored, while the setting manager and context builder are only cleared.
     */
    private static final String oldHome = System.getProperty("iserver.home");
    private static final String oldConfigPath = Tool.getConfigPath();
    private static final String oldIserverHome = Tool.getIserverHome();
    private static final Manager oldManager = Manager.getInstance();
    /**
     * One temporary home for the whole class, created in start and deleted last in stop.
     */
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("portal-content").toFile();
        // The iserver.home property and Tool's iServer home both name the temporary folder with a
        // trailing separator, and its WEB-INF subfolder becomes the config path.
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        File config = new File(home, "WEB-INF");
        config.mkdirs();
        Tool.setConfigPath(config.getAbsolutePath());
        Tool.setIserverHome(home.getAbsolutePath() + File.separator);
        // A Manager whose getSystemUser returns null replaces the global one until stop swaps
        // oldManager back.
        Manager.setInstance(new Manager(null, null, null) {
            @Override
            public User getSystemUser() {
                return null;
            }
        });
        IportalSetting setting;
        // Reads the default setting from the classpath; try-with-resources closes the stream once
        // the parser has produced the setting.
        try (InputStream in = PortalContentComponentsTest.class.getClassLoader()
                .getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            setting = parser.getIportalSetting();
        }
        // Only getIportalSetting answers, with the parsed setting; every other ServerConfiguration
        // method returns null.
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(
                PortalContentComponentsTest.class.getClassLoader(), new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? setting : null);
        // Both singletons are cleared before getInstance, so this class configures its own manager
        // and builder rather than one left by earlier code.
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(configuration);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
        // The pool info comes from the parsed default setting, and connect is called only after
        // the pool info and listener are set.
        builder.setDataSourceConnectionPoolInfo(setting.dataSourceConnectionPoolInfo);
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
        // Three creator users: alice owns most content, bob is the reader content gets shared
        // with, and carol owns the resources of the overview test.
        for (String name : new String[] {"alice", "bob", "carol"}) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name;
            user.joinTime = System.currentTimeMillis();
            user.type = IportalUser.UserType.CREATOR;
            // A failed insert fails start, and then no test in the class runs.
            assertTrue(bean(IportalUserDao.class).insertUser(user));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        // Teardown order: the database context is destroyed and removed by name first, then the
        // singletons are cleared and the globals restored, and the folder goes last.
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
        Manager.setInstance(oldManager);
        Tool.setConfigPath(oldConfigPath);
        Tool.setIserverHome(oldIserverHome);
        // iserver.home was unset before start, so it is cleared; System.setProperty would throw
        // NullPointerException on a null value.
        if (oldHome == null) {
            System.clearProperty("iserver.home");
        } else {
            System.setProperty("iserver.home", oldHome);
        }
        // deleteQuietly does not throw if some file cannot be removed.
        FileUtils.deleteQuietly(home);
    }

    /**
     * Fetches a DAO or component of the given type from the bean factory of the database context
     * connected in start.
     */
    private static <T> T bean(Class<T> type) {
        return IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean(type);
    }

    /**
     * A caller identity with only the PORTAL_USER role, used as the reader in searches and as the
     * deleter of maps.
     */
    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[] {"PORTAL_USER"};
        return user;
    }

    /**
     * A minimal map owned by alice in EPSG 3857 at level 2, with one SUPERMAP_REST base layer; its
     * authorize setting is the default permission for alice, built from a null list.
     */
    private static ViewerMap map(String title) {
        ViewerMap map = new ViewerMap();
        map.title = title;
        map.userName = "alice";
        map.epsgCode = 3857;
        map.level = 2;
        map.extent = new Rectangle2D(-180, -90, 180, 90);
        Layer base = new Layer();
        base.title = "World";
        base.name = "World";
        base.type = SourceType.SUPERMAP_REST;
        base.url = "http://127.0.0.1:8090/iserver/services/map-world/rest/maps/World";
        map.layers = new ArrayList<>(Arrays.asList(base));
        map.authorizeSetting = IportalPermissionUtils.addDefaultPermission((List<IportalAuthorizeEntity>) null, "alice");
        map.createTime = System.currentTimeMillis();
        map.updateTime = map.createTime;
        return map;
    }

    /**
     * Searches owner's resources as seen by reader, and returns the same parameter with its own
     * type so it goes straight into the typed DAO search; for example, of(new
     * InsightsWorkspaceSearchParameter(), "alice", "bob") asks for alice's workspaces as bob sees
     * them.
     */
    private static <T extends ResourceSearchParameter> T of(T parameter, String owner, String reader) {
        parameter.userNames = new String[] {owner};
        parameter.currentUser = user(reader);
        return parameter;
    }

    /**
     * Grants bob READ on the resource with the given type and id by inserting the permission row
     * directly, and fails the test if the insert reports false.
     */
    private static void shareWithBob(ResourceEntity.ResourceType type, Integer id) {
        IportalAuthorizeEntity toBob = new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, "bob",
                IportalAuthorizeEntity.PermissionType.READ);
        assertTrue(bean(IportalPermissionDao.class).insertPermissions(type, id, Arrays.asList(toBob)));
    }

    /**
     * Fills the shared web-app fields: owned by alice, with equal create and update times, and
     * content a JSON object holding the name, so the name Workspace gives {"name":"Workspace"}.
     */
    private static <T extends WebAppObject> T webApp(T object, String name) {
        object.name = name;
        object.userName = "alice";
        object.content = "{\"name\":\"" + name + "\"}";
        object.createTime = System.currentTimeMillis();
        object.updateTime = object.createTime;
        return object;
    }

    /** The kinds whose REST resources stay behind their licence (PortalContentRestTest checks that answer). */
    @Test
    public void licensedContentKindsGoTheSameRound() {
        InsightsWorkspaceDao workspaces = bean(InsightsWorkspaceDao.class);
        InsightsWorkspace workspace = webApp(new InsightsWorkspace(), "Workspace");
        // The id of the inserted workspace is taken from workspace.id after this call and used by
        // every later step.
        assertTrue(workspaces.insertInsightsWorkspace(workspace));
        workspace.name = "Workspace, changed";
        assertTrue(workspaces.updateInsightsWorkspace(workspace));
        assertEquals("Workspace, changed", workspaces.selectInsightsWorkspaceById(workspace.id).name);
        // Before sharing, bob sees none of alice's workspaces (total 0); after shareWithBob he
        // sees this one (total 1).
        assertEquals(0, workspaces.selectInsightsWorkspaces(of(new InsightsWorkspaceSearchParameter(), "alice", "bob")).total);
        shareWithBob(ResourceEntity.ResourceType.INSIGHTS_WORKSPACE, workspace.id);
        assertEquals(1, workspaces.selectInsightsWorkspaces(of(new InsightsWorkspaceSearchParameter(), "alice", "bob")).total);
        assertTrue(workspaces.deleteInsightsWorkspaces(Arrays.asList(workspace.id)));

        NotebookDao notebooks = bean(NotebookDao.class);
        Notebook notebook = webApp(new Notebook(), "Notebook");
        assertTrue(notebooks.insertNotebook(notebook));
        // Content is replaced by id alone and read back as the same string.
        assertTrue(notebooks.updateNotebookContent(notebook.id, "{\"cells\":[]}"));
        assertEquals("{\"cells\":[]}", notebooks.selectNotebookContent(notebook.id));
        // Searching alice's notebooks as alice counts the single one inserted here.
        assertEquals(1, notebooks.selectCanManagedNotebooks(of(new NotebookSearchParameter(), "alice", "alice")).total);
        assertTrue(notebooks.deleteNotebooks(Arrays.asList(notebook.id)));
        // After the delete, a lookup by the old id gives null.
        assertNull(notebooks.selectNotebookById(notebook.id));

        Design3DDao designs = bean(Design3DDao.class);
        Design3D design = webApp(new Design3D(), "Design");
        assertTrue(designs.insertDesign3D(design));
        // The attributes carry only id, name and update time: the name changes while the owner
        // read back stays alice.
        Design3DAttributes attributes = new Design3DAttributes();
        attributes.id = design.id;
        attributes.name = "Design, changed";
        attributes.updateTime = System.currentTimeMillis();
        assertTrue(designs.updateDesign3DAttributes(attributes));
        Design3D readDesign = designs.selectDesign3DById(design.id);
        assertEquals("Design, changed", readDesign.name);
        assertEquals("alice", readDesign.userName);
        assertEquals(1, designs.getCanManagedDesign3Ds(of(new Design3DSearchParameter(), "alice", "alice")).total);
        assertTrue(designs.deleteDesign3Ds(Arrays.asList(design.id)));
    }

    /** The notebook search narrows to the notebooks of the given directories, or to those in none. */
    @Test
    public void notebooksAreSearchedByDirectory() {
        // Two notebooks of alice, of which only inDir gets filed in a directory.
        Notebook inDir = webApp(new Notebook(), "In a directory");
        Notebook outside = webApp(new Notebook(), "Outside");
        assertTrue(bean(NotebookDao.class).insertNotebook(inDir) && bean(NotebookDao.class).insertNotebook(outside));
        BasicDirInfo dir = new BasicDirInfo();
        dir.dirName = "Notebooks";
        dir.dirCreator = "alice";
        dir.dirType = BasicDirInfo.DirectoryResourceType.NOTEBOOK;
        // The directory's id comes back from the insert, and links inDir to it.
        Integer dirId = bean(DirectoryInfoDao.class).insertDirectoryInfo(dir);
        assertTrue(bean(DirectoryInfoDao.class).insertResourceIdbyDirId(dirId, inDir.id));
        NotebookSearchParameter byDir = of(new NotebookSearchParameter(), "alice", "alice");
        // dirIds narrows the search to notebooks filed in those directories, so the first hit must
        // be inDir.
        byDir.dirIds = new Integer[] {dirId};
        assertEquals(inDir.id, bean(NotebookComponent.class).getCanManagedNotebooks(byDir).content.get(0).id);
        NotebookSearchParameter notInDir = of(new NotebookSearchParameter(), "alice", "alice");
        // isNotInDir asks for notebooks filed in no directory, so the first hit must be outside.
        notInDir.isNotInDir = true;
        assertEquals(outside.id, bean(NotebookComponent.class).getCanManagedNotebooks(notInDir).content.get(0).id);
        // Both notebooks are deleted, so other tests that search alice's notebooks do not meet
        // them.
        assertTrue(bean(NotebookDao.class).deleteNotebooks(Arrays.asList(inDir.id, outside.id)));
    }

    /**
     * Builds a map with map, hands it to owner, and saves it through ViewerMapComponent, failing
     * if the add reports false.
     */
    private static ViewerMap savedMap(String title, String owner) {
        ViewerMap map = map(title);
        map.userName = owner;
        assertTrue(bean(ViewerMapComponent.class).addViewerMap(map));
        return map;
    }

    @Test
    public void myContentListsTheUsersResourcesOfEveryKind() {
        // Carol owns one map, one dashboard and one design, and no other test gives her resources,
        // so her overview holds exactly these three.
        ViewerMap map = savedMap("Carol's map", "carol");
        MapDashboard dashboard = webApp(new MapDashboard(), "Carol's dashboard");
        dashboard.userName = "carol";
        assertTrue(bean(MapDashboardDao.class).insertMapDashboard(dashboard));
        Design3D design = webApp(new Design3D(), "Carol's design");
        design.userName = "carol";
        assertTrue(bean(Design3DDao.class).insertDesign3D(design));
        ResOverviewInfoParameter mine = new ResOverviewInfoParameter();
        mine.userNames = new String[] {"carol"};
        // A creation window from 0 to Long.MAX_VALUE admits any creation time.
        mine.createStart = 0L;
        mine.createEnd = Long.MAX_VALUE;
        // By name: Carol's dashboard, then Carol's design, then Carol's map, so the dashboard is
        // at index 0, the design at 1 and the map at 2.
        mine.orderBy = ResOverviewInfoParameter.ResOverviewInfoOrderBy.RESOURCENAME;
        Page<ResOverviewEntity> content = bean(MultiTableDao.class).selectResListInfos(mine);
        assertEquals(3, content.total);
        assertEquals(ResourceEntity.ResourceType.MAP_DASHBOARD, content.content.get(0).resourceType);
        assertEquals(ResourceEntity.ResourceType.DESIGN_3D, content.content.get(1).resourceType);
        assertEquals(map.id, content.content.get(2).resourceId);
        // The owner is found from the resource type and id alone.
        assertEquals("carol", bean(MultiTableDao.class).selectResourceOwner(ResourceEntity.ResourceType.DESIGN_3D, design.id));
    }

    /** Deleting a map that the map viewer offers as a built-in map takes only that entry out of its settings. */
    @Test
    public void deletingABuiltInMapKeepsTheOtherMapViewerSettings() {
        // The map is saved first, so its id can be written into the viewer settings.
        ViewerMap map = savedMap("Alice's built-in map", "alice");
        PropertiesComponent properties = bean(PropertiesComponent.class);
        // The stored settings hold two built-in maps, the internet map CHINA_DARK and this saved
        // map by mapId, plus a controls array with one entry.
        assertTrue(properties.updateMapViewerConfig("{\"buildinMaps\":[{\"isInternetMap\":true,\"internetMapName\":\"CHINA_DARK\"},"
                + "{\"isInternetMap\":false,\"mapId\":" + map.id + "}],\"controls\":[{\"id\":\"displayCoords\",\"isCheck\":true}]}"));

        // Deleted by alice, the map's owner.
        assertTrue(bean(ViewerMapComponent.class).deleteViewerMaps(Arrays.asList(map.id), user("alice")));

        JSONObject config = JSON.parseObject(properties.getMapViewerConfig());
        // Only the entry naming the deleted map goes: one built-in map, CHINA_DARK, remains, and
        // the controls entry is unchanged.
        assertEquals(1, config.getJSONArray("buildinMaps").size());
        assertEquals("CHINA_DARK", config.getJSONArray("buildinMaps").getJSONObject(0).getString("internetMapName"));
        assertEquals("displayCoords", config.getJSONArray("controls").getJSONObject(0).getString("id"));
    }
}

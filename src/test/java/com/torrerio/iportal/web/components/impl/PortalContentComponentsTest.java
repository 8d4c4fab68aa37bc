package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.dao.WebMapDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.rest.resources.impl.IportalMapsResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.IportalSettingParser;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.restlet.data.Status;

/**
 * The portal's content through its components on the database that a fresh start makes (the shipped default
 * config's SQLite file in a temporary home): two users, alice and bob, make, list, read, change, share and
 * delete their content.
 */
public class PortalContentComponentsTest {
    private static final String oldHome = System.getProperty("iserver.home");
    private static final String oldConfigPath = Tool.getConfigPath();
    private static final String oldIserverHome = Tool.getIserverHome();
    private static final Manager oldManager = Manager.getInstance();
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("portal-content").toFile();
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        File config = new File(home, "WEB-INF");
        config.mkdirs();
        Tool.setConfigPath(config.getAbsolutePath());
        Tool.setIserverHome(home.getAbsolutePath() + File.separator);
        Manager.setInstance(new Manager(null, null, null) {
            @Override
            public User getSystemUser() {
                return null;
            }
        });
        IportalSetting setting;
        try (InputStream in = PortalContentComponentsTest.class.getClassLoader()
                .getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            setting = parser.getIportalSetting();
        }
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(
                PortalContentComponentsTest.class.getClassLoader(), new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? setting : null);
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(configuration);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
        builder.setDataSourceConnectionPoolInfo(setting.dataSourceConnectionPoolInfo);
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
        for (String name : new String[] {"alice", "bob"}) {
            IportalUser user = new IportalUser();
            user.name = name;
            user.nickname = name;
            user.joinTime = System.currentTimeMillis();
            user.type = IportalUser.UserType.CREATOR;
            assertTrue(bean(IportalUserDao.class).insertUser(user));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
        Manager.setInstance(oldManager);
        Tool.setConfigPath(oldConfigPath);
        Tool.setIserverHome(oldIserverHome);
        if (oldHome == null) {
            System.clearProperty("iserver.home");
        } else {
            System.setProperty("iserver.home", oldHome);
        }
        FileUtils.deleteQuietly(home);
    }

    private static <T> T bean(Class<T> type) {
        return IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean(type);
    }

    private static User user(String name) {
        User user = new User();
        user.name = name;
        user.roles = new String[] {"PORTAL_USER"};
        return user;
    }

    private static MapSearchParameter mapsOf(String owner, String reader) {
        MapSearchParameter parameter = new MapSearchParameter();
        parameter.userNames = new String[] {owner};
        parameter.currentUser = user(reader);
        return parameter;
    }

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

    @Test
    public void webMapsAreMadeListedReadChangedSharedAndDeleted() {
        ViewerMapComponent maps = bean(ViewerMapComponent.class);
        ViewerMapDao mapDao = bean(ViewerMapDao.class);
        ViewerMap first = map("First map");
        assertTrue(maps.addViewerMap(first));
        ViewerMap second = map("Second map");
        assertTrue(maps.addViewerMap(second));
        assertEquals(2, (int) mapDao.selectMaps(mapsOf("alice", "alice")).total);
        JSONObject content = JSON.parseObject(bean(WebMapDao.class).load(first.id));
        assertEquals("First map", content.getString("title"));
        assertEquals("World", content.getJSONObject("baseLayer").getString("name"));

        first.title = "First map, changed";
        assertTrue(maps.updateViewerMap(first, user("alice")));
        ViewerMap read = maps.getViewerMapById(first.id);
        assertEquals("First map, changed", read.title);
        assertEquals("alice", read.nickname);
        assertEquals(1, read.layers.size());

        assertEquals(0, (int) mapDao.selectMaps(mapsOf("alice", "bob")).total);
        IportalAuthorizeEntity toBob = new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, "bob",
                IportalAuthorizeEntity.PermissionType.READ);
        assertTrue(bean(IportalPermissionDao.class).insertMapPermissions(first.id, Arrays.asList(toBob)));
        Page<ViewerMap> shared = mapDao.selectMaps(mapsOf("alice", "bob"));
        assertEquals(1, (int) shared.total);
        assertEquals((Object) first.id, shared.content.get(0).id);

        assertTrue(mapDao.deleteMaps(Collections.singletonList(second.id)));
        assertNull(maps.getViewerMapById(second.id));
        assertEquals(1, (int) mapDao.selectMaps(mapsOf("alice", "alice")).total);

        ViewerMap untitled = map(null);
        try {
            new IportalMapsResource().createViewerMap(null, untitled);
            fail();
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_BAD_REQUEST, e.getErrorStatus());
        }
    }
}

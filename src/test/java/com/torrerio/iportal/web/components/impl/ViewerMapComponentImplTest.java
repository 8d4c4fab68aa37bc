package com.torrerio.iportal.web.components.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.IportalSettingParser;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Maps through the portal's map component on the database that a fresh start makes (the shipped default config's
 * SQLite file in a temporary home), as the map resources call it.
 */
public class ViewerMapComponentImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String oldHome = System.getProperty("iserver.home");
    private final String oldConfigPath = Tool.getConfigPath();
    private final String oldIserverHome = Tool.getIserverHome();
    private final Manager oldManager = Manager.getInstance();

    @Before
    public void start() throws Exception {
        File home = folder.getRoot();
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
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            setting = parser.getIportalSetting();
        }
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? setting : null);
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(configuration);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
        builder.setDataSourceConnectionPoolInfo(setting.dataSourceConnectionPoolInfo);
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
        IportalUser user = new IportalUser();
        user.name = "alice";
        user.nickname = "Alice";
        user.type = IportalUser.UserType.CREATOR;
        user.joinTime = System.currentTimeMillis();
        assertTrue(bean(IportalUserDao.class).insertUser(user));
    }

    @After
    public void restore() {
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
    }

    private static <T> T bean(Class<T> type) {
        return IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean(type);
    }

    private static ViewerMap savedMap() {
        ViewerMap map = new ViewerMap();
        map.title = "Alice's map";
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
        assertTrue(bean(ViewerMapComponent.class).addViewerMap(map));
        return map;
    }

    /** Deleting a map that the map viewer offers as a built-in map takes only that entry out of its settings. */
    @Test
    public void deletingABuiltInMapKeepsTheOtherMapViewerSettings() {
        ViewerMap map = savedMap();
        PropertiesComponent properties = bean(PropertiesComponent.class);
        assertTrue(properties.updateMapViewerConfig("{\"buildinMaps\":[{\"isInternetMap\":true,\"internetMapName\":\"CHINA_DARK\"},"
                + "{\"isInternetMap\":false,\"mapId\":" + map.id + "}],\"controls\":[{\"id\":\"displayCoords\",\"isCheck\":true}]}"));
        User alice = new User();
        alice.name = "alice";
        alice.roles = new String[] {"PORTAL_USER"};

        assertTrue(bean(ViewerMapComponent.class).deleteViewerMaps(Arrays.asList(map.id), alice));

        JSONObject config = JSON.parseObject(properties.getMapViewerConfig());
        assertEquals(1, config.getJSONArray("buildinMaps").size());
        assertEquals("CHINA_DARK", config.getJSONArray("buildinMaps").getJSONObject(0).getString("internetMapName"));
        assertEquals("displayCoords", config.getJSONArray("controls").getJSONObject(0).getString("id"));
    }
}

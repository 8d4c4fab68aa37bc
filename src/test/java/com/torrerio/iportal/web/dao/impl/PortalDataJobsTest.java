/*
 * Runs service registration, service groups, harvesting, processing models and access statistics
 * against a database context built from the shipped default settings. start points the server home
 * and config path at a temporary folder, swaps in a Manager and a proxied ServerConfiguration,
 * connects the context builder with its listener and inserts the user alice. Each test then
 * fetches DAOs and components from the context's bean factory through bean and checks what they
 * store and return. restore puts back every global the setup changed, in reverse order, so tests
 * do not leak settings into each other or into other test classes.
 */
package com.torrerio.iportal.web.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.web.commontypes.AccessCountSearchParameter;
import com.torrerio.iportal.web.commontypes.AccessUsage;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ServiceGroup;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.StatisticCountInfo;
import com.torrerio.iportal.web.commontypes.StatisticSearchParameter;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;
import com.torrerio.iportal.web.components.GPAModelComponent;
import com.torrerio.iportal.web.dao.AccessCountDao;
import com.torrerio.iportal.web.dao.GPAModelContentDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.iportal.web.dao.ResAccessStatAssistedDao;
import com.torrerio.iportal.web.dao.ServiceGroupDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ServiceRootUrlDao;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.iportal.web.utils.HarvestTool;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.impl.IportalSettingParser;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import com.torrerio.iportal.database.DatabaseContext;

/**
 * The jobs of registered services, processing models and statistics on the portal's database as a
 * fresh start builds it (the shipped default config's SQLite database, its tables made by the context's
 * listener), through the portal's components and DAOs as its REST resources call them, for a registered user: what
 * PortalDataRestTest can't reach through the REST API (offline marking and service groups, processing models
 * behind their licence, statistics).
 */
public class PortalDataJobsTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards, so the SQLite file and config
     * directory under it start empty every time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Field initialisers run when JUnit creates the instance for a test, before start, so these
     * capture the globals as they were before start changes them.
     */
    private final String oldHome = System.getProperty("iserver.home");
    private final String oldConfigPath = Tool.getConfigPath();
    private final String oldIserverHome = Tool.getIserverHome();
    /**
     * The previous Manager singleton, put back in restore after start replaces it.
     */
    private final Manager oldManager = Manager.getInstance();
    /**
     * Set in start; bean and every test read the context through it.
     */
    private DatabaseContext context;
    /**
     * The user start inserts, used as the current user in service searches.
     */
    private User alice;

    /**
     * The steps are ordered: the home and config path are set first, then the Manager, then the
     * settings, and the context builder connects last, once it has its pool info and listener.
     */
    @Before
    public void start() throws Exception {
        File home = folder.getRoot();
        // The trailing separator is kept because the home is set as a directory prefix in both
        // this property and Tool.setIserverHome.
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        File config = new File(home, "WEB-INF");
        // WEB-INF has to exist inside the temporary home before the config path is pointed at it.
        config.mkdirs();
        Tool.setConfigPath(config.getAbsolutePath());
        Tool.setIserverHome(home.getAbsolutePath() + File.separator);
        // A Manager whose getSystemUser returns null; its three constructor arguments are passed
        // as null.
        Manager.setInstance(new Manager(null, null, null) {
            @Override
            public User getSystemUser() {
                return null;
            }
        });
        IportalSetting setting;
        // The default settings file is read from the classpath, and try-with-resources closes the
        // stream once parsing is done.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            setting = parser.getIportalSetting();
        }
        // A proxy stands in for ServerConfiguration: getIportalSetting returns the parsed setting
        // and every other method returns null. A method with a primitive return type would throw a
        // NullPointerException on that null, so only object-returning calls are expected here.
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? setting : null);
        // Reset to null before getInstance, so the configuration is set on the instance fetched
        // here and not on one left over from an earlier test.
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(configuration);
        // Same reset for the context builder before it is given this test's pool info and
        // listener.
        IportalDatabaseContextBuilder.setInstance(null);
        IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
        // Pool info comes from the default settings, which decide the SQLite file the context
        // uses.
        builder.setDataSourceConnectionPoolInfo(setting.dataSourceConnectionPoolInfo);
        // The listener is set before connect so it is in place when the context is built; the
        // tables the DAOs need come from it.
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
        // Only valid after connect has run.
        context = builder.getIportalDatabaseContext();

        // alice is inserted as a CREATOR with a join time; an IportalUser is kept in a User field,
        // so it can serve as the current user in searches.
        IportalUser user = new IportalUser();
        user.name = "alice";
        user.nickname = "Alice";
        user.type = IportalUser.UserType.CREATOR;
        user.joinTime = System.currentTimeMillis();
        // If the insert fails the test stops here, before any test runs against a database without
        // its user.
        assertTrue(bean(IportalUserDao.class).insertUser(user));
        alice = user;
    }

    /**
     * Undoes start in reverse: the context is destroyed and removed by its fixed name, the
     * singletons are cleared, then the Manager, paths and property are restored.
     */
    @After
    public void restore() {
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
        Manager.setInstance(oldManager);
        Tool.setConfigPath(oldConfigPath);
        Tool.setIserverHome(oldIserverHome);
        // System.setProperty throws on a null value, so a property that was absent before start is
        // cleared instead.
        if (oldHome == null) {
            System.clearProperty("iserver.home");
        } else {
            System.setProperty("iserver.home", oldHome);
        }
    }

    /**
     * Looks a DAO or component up in the context's bean factory; it works only after start has set
     * context.
     */
    private <T> T bean(Class<T> type) {
        return context.getBeanFactory().getBean(type);
    }

    /** Registers rootUrl for alice and returns its world map service, not yet inserted. */
    private ServiceInfo worldServiceUnder(String rootUrl) {
        // The root is saved as HOSTING under alice; the id returned by the insert becomes the
        // service's serviceRootUrlId.
        ServiceRootUrl root = new ServiceRootUrl();
        root.rootUrl = rootUrl;
        root.userName = "alice";
        root.status = ServiceRootUrlStatus.HOSTING;
        ServiceInfo service = new ServiceInfo();
        service.resTitle = "world";
        service.linkPage = rootUrl + "/map-world/rest";
        service.userName = "alice";
        service.serviceRootUrlId = bean(ServiceRootUrlDao.class).insertServiceRootUrl(root);
        // Create and update times are set equal, and the check status is SUCCESSFUL, so the
        // service is stored as already checked.
        service.createTime = System.currentTimeMillis();
        service.updateTime = service.createTime;
        service.checkStatus = CheckStatus.SUCCESSFUL;
        return service;
    }

    /**
     * Takes one service through its lifetime: inserted with one map, marked offline, found by
     * search, put in a group, then deleted.
     */
    @Test
    public void aServiceRegisteredByUrlIsKeptListedGroupedAndDeleted() {
        ServiceRootUrlDao rootUrls = bean(ServiceRootUrlDao.class);
        ServiceInfoDao services = bean(ServiceInfoDao.class);
        ServiceInfo service = worldServiceUnder("http://127.0.0.1:1/iserver/services");
        // Kept apart because the root is updated and deleted by its own id, separate from the
        // service id.
        Integer rootId = service.serviceRootUrlId;
        MapInfo map = new MapInfo();
        map.mapTitle = "World";
        map.mapUrl = service.linkPage + "/maps/World";
        // The single map is stored with the service, and the search below reads its title back.
        service.mapInfos = Collections.singletonList(map);
        Integer serviceId = services.insertServiceInfo(service);

        // the remote server can't be reached: the record stays, marked offline
        assertTrue(services.updateOffline(serviceId, true));
        // The service and its root carry separate offline flags, so each is set and checked on its
        // own.
        assertTrue(rootUrls.updateServiceRootUrlOffline(rootId, true));
        assertTrue(services.isOffline(serviceId));
        assertTrue(rootUrls.selectServiceRootUrlById(rootId).offline);
        // Being offline does not unregister a service: the same link page still counts as
        // registered for alice.
        assertTrue(services.isRegistered(service.linkPage, "alice"));

        ServiceSearchParameter search = new ServiceSearchParameter();
        // Searching as alice with offline true finds the one service; the nickname Alice comes
        // from alice's user row, not from the service.
        search.currentUser = alice;
        search.offline = true;
        Page<ServiceInfo> page = services.selectServiceInfos(search);
        assertEquals(1, page.total);
        assertEquals("Alice", page.content.get(0).nickname);
        assertEquals("World", page.content.get(0).mapInfos.get(0).mapTitle);
        // The same search with offline false finds nothing, which shows the flag filters the
        // results.
        search.offline = false;
        assertEquals(0, (int) services.selectServiceCountBySearchParameter(search));

        ServiceGroupDao groups = bean(ServiceGroupDao.class);
        ServiceGroup group = new ServiceGroup();
        group.name = "base";
        group.caption = "Base maps";
        group.userName = "alice";
        // The insert fills in group.id, which every call below uses.
        assertTrue(groups.insertServiceGroup(group));
        assertTrue(groups.updateServiceAndServiceGroupRelation(Arrays.asList(serviceId), group.id));
        assertEquals((int) group.id, groups.selectServiceGroupIdByServiceId(serviceId));
        assertEquals(Arrays.asList(serviceId), groups.selectServiceIdsByServiceGroupId(group.id));
        assertEquals("Base maps", groups.selectServiceGroupByName("base").caption);

        // The service, its map rows and its root are deleted by separate calls, each given a list
        // of ids.
        assertTrue(services.deleteServiceInfo(Arrays.asList(serviceId)));
        assertTrue(services.deleteMapInfo(Arrays.asList(serviceId)));
        assertTrue(rootUrls.deleteServiceRootUrl(Arrays.asList(rootId)));
        assertNull(services.selectServiceInfoById(serviceId));
        // alice's root was the only one registered in this fresh database, so the count falls to
        // zero.
        assertEquals(0, (int) rootUrls.selectServiceRootUrlCount());
        assertTrue(groups.deleteServiceGroup(group.id));
    }

    /**
     * A reachable server whose listing fails must not make harvest drop a service it already
     * knows.
     */
    @Test
    public void harvestKeepsTheServicesOfARootUrlWhoseListingComesBackEmpty() throws Exception {
        // the server answers, but its service listing comes back with an empty body
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths ending in .json get 503 and every other path gets 200; a length of -1 sends the
        // headers with no body, so the JSON listing never arrives.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".json") ? 503 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            ServiceRootUrlDao rootUrls = bean(ServiceRootUrlDao.class);
            ServiceInfoDao services = bean(ServiceInfoDao.class);
            // Port 0 lets the system pick a free port, which is read back here to build the root
            // URL.
            ServiceInfo service = worldServiceUnder("http://127.0.0.1:" + server.getAddress().getPort() + "/iserver/services");
            Integer rootId = service.serviceRootUrlId;
            Integer serviceId = services.insertServiceInfo(service);

            // Harvest is given the stored root read back from the database.
            new HarvestTool().harvest(Collections.singletonList(rootUrls.selectServiceRootUrlById(rootId)));

            // nothing was listed, so nothing is known to be gone: the service stays, marked offline
            assertTrue(services.isRegistered(service.linkPage, "alice"));
            assertTrue(services.isOffline(serviceId));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server bound to its
            // port.
            server.stop(0);
        }
    }

    /**
     * Covers a processing model from upload to delete, with read permission granted to bob, who
     * has no user row.
     */
    @Test
    public void aProcessingModelIsUploadedSharedDownloadedAndDeleted() {
        GPAModelComponent models = bean(GPAModelComponent.class);
        GPAModel model = new GPAModel();
        model.name = "buffer";
        model.userName = "alice";
        model.createTime = System.currentTimeMillis();
        model.updateTime = model.createTime;
        IportalAuthorizeEntity toBob = new IportalAuthorizeEntity();
        toBob.entityType = IportalAuthorizeEntityBase.EntityType.USER;
        toBob.entityName = "bob";
        toBob.permissionType = IportalAuthorizeEntity.PermissionType.READ;
        // The permission list is set on the model before addGPAModel, so one call stores both the
        // model and bob's grant.
        model.authorizeSetting = Arrays.asList(toBob);
        String xml = "<model name=\"buffer\"/>";
        assertTrue(models.addGPAModel(model, xml));

        User bob = new User();
        bob.name = "bob";
        // bob gets an empty roles array, so the check below can only pass through his own user
        // grant.
        bob.roles = new String[0];
        assertTrue(models.hasGPAModelPermission(model.id, bob, IportalAuthorizeEntity.PermissionType.READ));
        GPAModelDao dao = bean(GPAModelDao.class);
        GPAModelSearchParameter search = new GPAModelSearchParameter();
        search.currentUser = bob;
        // Searching as bob finds alice's model through the grant, with Alice as its nickname.
        Page<GPAModel> shared = dao.selectGPAModels(search);
        assertEquals(1, shared.total);
        assertEquals("Alice", shared.content.get(0).nickname);

        // downloaded: the model's XML and one more download
        assertTrue(models.updateGPAModelVisitCount(model.id));
        assertEquals(xml, bean(GPAModelContentDao.class).getXMLContent(model.id));
        assertTrue(dao.updateGPAModelDownloadCount(model.id));
        GPAModel read = models.selectGPAModelById(model.id);
        assertEquals(Integer.valueOf(1), read.visitCount);
        assertEquals(Integer.valueOf(1), read.downloadCount);
        // The status is read back from storage; nothing in this test set it.
        assertEquals(CheckStatus.SUCCESSFUL, read.checkStatus);
        // bob can read the model but did not create it, so the check for his name is false.
        assertFalse(models.areGPAModelsCreatedByThoseUsers(Arrays.asList(model.id), Arrays.asList("bob")));

        // Deleting with content removes both the model row and its XML, so both reads below return
        // null and bob's search is empty again.
        assertTrue(models.deleteGPAModelsWithContent(Arrays.asList(model.id)).isSucceed());
        assertNull(dao.selectGPAModelById(model.id));
        assertNull(bean(GPAModelContentDao.class).getXMLContent(model.id));
        assertEquals(0, dao.selectGPAModels(search).total);
    }

    /**
     * Access records are counted per service, rolled up into hourly statistics and summed per day,
     * and then a per-user access quota is incremented and reset.
     */
    @Test
    public void visitsLeaveAccessCountsAndHourlyStatistics() {
        ProxyServiceAccessRecordDao records = bean(ProxyServiceAccessRecordDao.class);
        long now = System.currentTimeMillis();
        // Two records for service 7 and one for service 8, a millisecond apart, so all three fall
        // in the same hour.
        ProxyServiceAccessRecord first = record(7, "world", now);
        ProxyServiceAccessRecord second = record(7, "world", now + 1);
        ProxyServiceAccessRecord other = record(8, "roads", now + 2);
        assertTrue(records.insertProxyServiceAccessRecords(Arrays.asList(first, second, other)));

        StatisticSearchParameter bySerivce = new StatisticSearchParameter();
        bySerivce.statisticType = StatisticSearchParameter.StatisticType.SERVICE;
        // Two services give two rows; the first returned is service 7 with count 2.
        List<StatisticCountInfo> counts = records.selectCountInfos(bySerivce);
        assertEquals(2, counts.size());
        assertEquals(7, counts.get(0).id);
        assertEquals("world", counts.get(0).name);
        assertEquals(2, counts.get(0).count);

        ResAccessStatAssistedDao stats = bean(ResAccessStatAssistedDao.class);
        // The highest record id is used as toId, so all three records go into the hourly table and
        // the total read back is 3.
        Long maxId = stats.selectMaxRecordId("proxyserviceaccessrecords");
        Map<String, Object> summary = new HashMap<>();
        // The summary map names the tables and columns the hourly statement reads and writes.
        summary.put("resVisitCountPerHourTableName", "stat_service_visitcount_perhour");
        summary.put("resAccessRecordTableName", "proxyserviceaccessrecords");
        summary.put("resIdColName", "serviceId");
        summary.put("visitTimeColName", "time");
        summary.put("toId", maxId);
        assertTrue(stats.insertResVisitCountPerHour(summary));
        assertEquals(Long.valueOf(3), stats.selectResTotalVisitCount("stat_service_visitcount_perhour"));
        // The hour string has the form yyyy/MM/dd HH:00, and its first ten characters are the day.
        String hour = new SimpleDateFormat("yyyy/MM/dd HH:00").format(now);
        Map<String, Object> interval = new HashMap<>();
        interval.put("resVisitCountPerHourTableName", "stat_service_visitcount_perhour");
        interval.put("resIdColName", "serviceId");
        // Start and end are the same hour, so the day interval holds one row: service 7's two
        // visits.
        interval.put("resId", 7);
        interval.put("intervalType", ChangeParameter.IntervalType.DAY);
        interval.put("startTime", hour);
        interval.put("endTime", hour);
        List<VisitCountInfo> perDay = stats.selectResVisitCountPerInterval(interval);
        assertEquals(hour.substring(0, 10), perDay.get(0).time);
        assertEquals(Long.valueOf(2), perDay.get(0).visitCount);

        AccessCountDao accessCounts = bean(AccessCountDao.class);
        // After this insert alice's quota reads back as count 0 with a maximum of 2.
        assertTrue(accessCounts.insertUserAccessCountInfo("alice", null, 0, 2));
        AccessCountSearchParameter own = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.USER_SELF);
        own.userName = "alice";
        // A single increase brings the count to 1 while the maximum stays 2.
        assertTrue(accessCounts.increaseAccessCount(own));
        AccessUsage usage = accessCounts.selectAccessCountInfo(own);
        assertEquals(1, usage.count);
        assertEquals(2, usage.maxCount);
        // The reset returns the count to 0.
        assertTrue(accessCounts.resetAccessCount());
        assertEquals(0, accessCounts.selectAccessCountInfo(own).count);
    }

    /**
     * Builds a record by alice for a service at port 1, where nothing listens; its request URL is
     * the service's link page plus /maps.json.
     */
    private static ProxyServiceAccessRecord record(int serviceId, String serviceName, long time) {
        ProxyServiceAccessRecord record = new ProxyServiceAccessRecord();
        record.serviceId = serviceId;
        record.serviceName = serviceName;
        record.serviceLinkPage = "http://127.0.0.1:1/iserver/services/" + serviceName + "/rest";
        record.userName = "alice";
        record.method = "GET";
        record.remoteAddress = "127.0.0.1";
        record.requestURL = record.serviceLinkPage + "/maps.json";
        record.responseCode = 200;
        record.time = time;
        return record;
    }
}

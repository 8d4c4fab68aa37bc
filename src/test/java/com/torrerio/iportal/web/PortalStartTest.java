/*
 * Connects the portal's database twice against a temporary home and compares the result with the
 * structure that DBStructureConstructor describes. Each test points iserver.home, the config path
 * and the iserver home at the temporary folder and installs a Manager with no system user. start()
 * then parses the bundled default_iportal.xml, serves it through a proxy ServerConfiguration, and
 * connects the database context with its listener. The first test reads the SQLite file back over
 * JDBC, then destroys the context, starts again and compares the schema and key rows with those of
 * the first start. Every piece of shared state changed here is saved in fields and put back after
 * each test.
 */
package com.torrerio.iportal.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.gpa.rest.GPAIndexResource;
import com.torrerio.iportal.gpa.rest.IportalGPAApplication;
import com.torrerio.iportal.oidc.rest.IPortalOIDCApplication;
import com.torrerio.iportal.oidc.rest.IPortalOIDCIndexResource;
import com.torrerio.iportal.structureddata.rest.StructureddataApplication;
import com.torrerio.iportal.structureddata.rest.StructureddataIndexResource;
import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.commontypes.DBVersion;
import com.torrerio.iportal.web.database.DBStructureConstructor;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.database.IportalDatabaseContextListener;
import com.torrerio.server.config.impl.IportalSettingParser;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.websfs.rest.IPortalWebSFSIndexResource;
import com.torrerio.iportal.websfs.rest.IPortalWebSFSServlet;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.glassfish.jersey.server.ResourceConfig;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * The portal's database on a fresh start, as IportalWebHandler connects it: the shipped default config's
 * SQLite database, the database context with its listener, which creates the tables that DBStructureConstructor
 * describes and stores the last database version; a second start changes nothing.
 */
public class PortalStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These four values are captured when the test instance is built, before the test changes
     * them, and restore puts each of them back.
     */
    private final String oldHome = System.getProperty("iserver.home");
    private final String oldConfigPath = Tool.getConfigPath();
    private final String oldIserverHome = Tool.getIserverHome();
    private final Manager oldManager = Manager.getInstance();

    @After
    public void restore() {
        // The live context is destroyed first, and then the builder and setting singletons are
        // dropped, so the next test's start builds everything against its own home.
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalSettingManager.setInstance(null);
        Manager.setInstance(oldManager);
        Tool.setConfigPath(oldConfigPath);
        Tool.setIserverHome(oldIserverHome);
        // When the property was absent before, it is cleared: System.setProperty throws a
        // NullPointerException for a null value.
        if (oldHome == null) {
            System.clearProperty("iserver.home");
        } else {
            System.setProperty("iserver.home", oldHome);
        }
    }

    @Test
    public void freshStartCreatesTheTablesAtTheLastVersionAndASecondChangesNothing() throws Exception {
        File home = folder.getRoot();
        // The home is given with a trailing separator, in the same form as the one passed to
        // setIserverHome below.
        System.setProperty("iserver.home", home.getAbsolutePath() + File.separator);
        File config = new File(home, "WEB-INF");
        config.mkdirs();
        Tool.setConfigPath(config.getAbsolutePath());
        Tool.setIserverHome(home.getAbsolutePath() + File.separator);
        // the security layer before setup: no administrator yet, so no default directories
        Manager.setInstance(new Manager(null, null, null) {
            @Override
            public User getSystemUser() {
                return null;
            }
        });

        start();
        // The test reads the database at this path under the home's WEB-INF, where it expects the
        // default config's database to be.
        File db = new File(home, "WEB-INF/iportaldata/iportal.db");
        Map<String, Set<String>> tables = tables(db);
        Map<String, Map<String, DBColumnInfo>> expected = DBStructureConstructor.getInstance().getCurrentTablesStructure();
        // The count pins the size of the expected structure, so adding or removing a table in
        // DBStructureConstructor fails here until this number is changed to match.
        assertEquals(92, expected.size());
        // Table names must match exactly, and then the set of column names of each table; column
        // types and column order are not compared.
        assertEquals(expected.keySet(), tables.keySet());
        for (Map.Entry<String, Map<String, DBColumnInfo>> table : expected.entrySet()) {
            assertEquals(table.getKey(), table.getValue().keySet(), tables.get(table.getKey()));
        }
        // A dbVersion row holding the latest version shows that the listener stored the version
        // after creating the tables.
        assertEquals(DBVersion.getLatestVersion().toString(),
                query(db, "SELECT propertyvalue FROM properties WHERE propertyname = 'dbVersion'"));
        // The ordered subquery makes the joined text stable, and it shows that a fresh start
        // leaves exactly these two users.
        assertEquals("GUEST,supermap_cloud", query(db, "SELECT group_concat(name) FROM (SELECT name FROM user_infos ORDER BY name)"));
        // These two strings capture the first start: the full DDL text in sqlite_master, then the
        // properties followed by the row counts of user_infos and departmentnodes.
        String schema = query(db, "SELECT group_concat(sql, ';') FROM sqlite_master");
        String rows = query(db, "SELECT group_concat(propertyname || '=' || propertyvalue) FROM properties")
                + query(db, "SELECT COUNT(*) FROM user_infos") + query(db, "SELECT COUNT(*) FROM departmentnodes");

        // Destroying the context makes the second start() connect again over the existing file
        // instead of reusing the open context.
        DatabaseContextContainer.getInstance().destroyAndRemove(IportalDatabaseContextBuilder.IPORTAL_DATABASE_CONTEXT_NAME);
        start();
        // The same DDL means the second start created, altered and dropped no table; the same rows
        // mean it wrote no extra seed rows and kept the stored version.
        assertEquals(schema, query(db, "SELECT group_concat(sql, ';') FROM sqlite_master"));
        assertEquals(rows, query(db, "SELECT group_concat(propertyname || '=' || propertyvalue) FROM properties")
                + query(db, "SELECT COUNT(*) FROM user_infos") + query(db, "SELECT COUNT(*) FROM departmentnodes"));
    }

    @Test
    public void theApisJerseyConfigsLoadOverThePortalDatabase() throws Exception {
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
        // The four API contexts are created only after the portal's database is connected.
        start();
        assertRoot(IportalGPAApplication.createApplicationContext(), GPAIndexResource.class);
        assertRoot(IPortalWebSFSServlet.createApplicationContext(), IPortalWebSFSIndexResource.class);
        assertRoot(StructureddataApplication.createApplicationContext(), StructureddataIndexResource.class);
        assertRoot(IPortalOIDCApplication.createApplicationContext(), IPortalOIDCIndexResource.class);
    }

    /**
     * Passes when the bean named webResourceConfig holds, among its instances, the context's bean
     * of the root class; the context is closed whether or not the check passes.
     */
    private static void assertRoot(AbstractApplicationContext context, Class<?> root) {
        try {
            ResourceConfig resourceConfig = context.getBean("webResourceConfig", ResourceConfig.class);
            assertTrue(root.getName(), resourceConfig.getInstances().contains(context.getBean(root)));
        } finally {
            context.close();
        }
    }

    /**
     * Connects the portal's database from the shipped default config as IportalWebHandler does, with the
     * server configuration answering that config.
     */
    private static void start() throws Exception {
        IportalSetting parsed;
        try (InputStream in = PortalStartTest.class.getClassLoader()
                .getResourceAsStream("com/torrerio/server/config/default_iportal.xml")) {
            IportalSettingParser parser = new IportalSettingParser(in, "default_iportal.xml");
            parser.parse();
            parsed = parser.getIportalSetting();
        }
        IportalSetting setting = parsed;
        // The proxy answers getIportalSetting with the parsed setting and null for every other
        // method, so that is the only call on the configuration that gives the code real data.
        ServerConfiguration configuration = (ServerConfiguration) Proxy.newProxyInstance(
                PortalStartTest.class.getClassLoader(), new Class<?>[] {ServerConfiguration.class},
                (proxy, method, args) -> method.getName().equals("getIportalSetting") ? setting : null);
        // Dropping the instance makes getInstance() build a new manager, which is then bound to
        // this configuration.
        IportalSettingManager.setInstance(null);
        IportalSettingManager.getInstance().setServerConfiguration(configuration);
        IportalDatabaseContextBuilder.setInstance(null);
        IportalDatabaseContextBuilder builder = IportalDatabaseContextBuilder.getInstance();
        // The pool info comes from the parsed default config, so the database kind and location
        // are that config's.
        builder.setDataSourceConnectionPoolInfo(setting.dataSourceConnectionPoolInfo);
        // The listener is set before connect, so it is in place when the connection is made; it
        // creates the missing tables and stores the version.
        builder.setDatabaseContextListener(new IportalDatabaseContextListener());
        builder.connect();
    }

    /**
     * Maps each table name to the set of its column names, skipping SQLite's own sqlite_ tables; a
     * table reported twice only adds to its set.
     */
    private static Map<String, Set<String>> tables(File db) throws Exception {
        Map<String, Set<String>> tables = new HashMap<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT m.name, p.name FROM sqlite_master m, pragma_table_info(m.name) p"
                        + " WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite_%'")) {
            while (resultSet.next()) {
                tables.computeIfAbsent(resultSet.getString(1), k -> new HashSet<>()).add(resultSet.getString(2));
            }
        }
        return tables;
    }

    private static String query(File db, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath());
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            // The query must give a row; an empty result fails the test instead of returning null.
            assertTrue(resultSet.next());
            return resultSet.getString(1);
        }
    }
}

/*
 * Writes provider, component, interface and global property settings through the XML writer, then
 * reads them back with a fresh XML reader over the same folder. Each test first writes a minimal
 * system file and sets up encryption from it, as the server does at start. One test runs the
 * config backup component and looks inside the zip it writes. Tool's global config path is changed
 * for that test and put back in a finally block, so tests that follow see the old path.
 */
package com.torrerio.server.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.commontypes.BackupParameter;
import com.torrerio.server.config.CipherKeySetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.services.util.RootSecretKeyManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.encryption.EncryptionManager;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLConfigWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A provider or interface config as a service plug-in would define it. */
    public static class SampleConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public String path;
        public int cacheSize;

        /**
         * Value equality lets a config read back from XML be compared with the one written;
         * String.valueOf makes two null paths compare equal.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof SampleConfig && ((SampleConfig) obj).cacheSize == cacheSize
                    && String.valueOf(path).equals(String.valueOf(((SampleConfig) obj).path));
        }

        /**
         * Consistent with equals: two equal configs share cacheSize and so share this hash.
         */
        @Override
        public int hashCode() {
            return cacheSize;
        }
    }

    /** What the server does at start (BasicHandler.loadSystemConfig) before it reads the configuration. */
    private static void startEncryption(File systemFile) throws Exception {
        SystemConfigParser parser = new SystemConfigParser(systemFile);
        parser.parse();
        // The security setting is taken before decryption; the root and sensitive-info keys are
        // set up first, then key providers and algorithm implementations, and last a token key
        // supplier from an empty cipher key setting under a name of this test's own.
        SecuritySetting securitySetting = parser.getSecuritySettingBeforeDecrypt();
        RootSecretKeyManager.getInstance().init(securitySetting.rootSecretKeySetting,
                securitySetting.getEncryptionSetting().sensitiveInfoKeySetting);
        EncryptionManager.getInstance().loadKeyProviders(securitySetting.getEncryptionSetting().keyProviderSettings);
        EncryptionManager.getInstance().loadAlgorithmImpl(securitySetting.getEncryptionSetting().algorithmSettings);
        EncryptionManager.getInstance().initTokenKeySupplier(new CipherKeySetting(), "xml-config-writer-test");
    }

    @Test
    public void writesServiceSettingsToXmlFilesAndReadsThemBack() throws Exception {
        // A system file with an empty server element is all the parser needs for encryption to
        // start.
        File dir = folder.newFolder("config");
        Files.write(new File(dir, "iserver-system.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<server></server>\n".getBytes(StandardCharsets.UTF_8));

        startEncryption(new File(dir, "iserver-system.xml"));
        XMLConfigWriter writer = new XMLConfigWriter(dir.getAbsolutePath());
        List<Config> noticed = new ArrayList<>();
        // Records every Config the writer passes to its listeners, in order.
        writer.addListener(noticed::add);

        SampleConfig providerConfig = new SampleConfig();
        providerConfig.path = "data/World.udbx";
        providerConfig.cacheSize = 64;
        ProviderSetting provider = new ProviderSetting();
        provider.name = "world-provider";
        provider.type = "com.example.WorldProvider";
        provider.enabled = true;
        provider.config = providerConfig;

        ComponentSetting component = new ComponentSetting();
        component.name = "map-world";
        component.type = "com.example.MapImpl";
        component.providers = "world-provider";
        component.interfaceNames = "rest";
        component.instanceCount = 2;

        InterfaceSetting iface = new InterfaceSetting();
        iface.name = "rest";
        iface.type = "com.torrerio.services.rest.RestServlet";

        assertTrue(writer.addProviderSetting(provider));
        assertTrue(writer.addComponentSetting(component));
        assertTrue(writer.addInterfaceSetting(iface));
        // Checked as a lower bound: the three adds must give at least three notifications.
        assertTrue("the writer tells its listeners about each change", noticed.size() >= 3);

        // Both files must exist after the adds; which setting is stored in which file is not
        // checked here.
        assertTrue(new File(dir, "iserver-services.xml").isFile());
        assertTrue(new File(dir, "iserver-services-interfaces.xml").isFile());

        // A new reader over the same folder shows that the settings reached disk and not only the
        // writer's memory.
        XMLConfigImpl reread = new XMLConfigImpl(dir.getAbsolutePath());
        ProviderSetting readProvider = reread.listProviderSettings().get(0);
        assertEquals("world-provider", readProvider.name);
        // Relies on SampleConfig.equals: path and cacheSize must survive serialisation to XML and
        // back.
        assertEquals(providerConfig, readProvider.config);
        ComponentSetting readComponent = reread.getComponentSetting("map-world");
        assertNotNull(readComponent);
        assertEquals("world-provider", readComponent.providers);
        assertEquals(2, readComponent.instanceCount);
        assertEquals("rest", reread.listInterfaceSettings().get(0).name);
    }

    @Test
    public void aBackupZipsTheConfigIntoTheConfigsBackupFolder() throws Exception {
        File dir = newConfigDir("backedup");
        File manifests = new File(dir, "iserver-datastores-manifests");
        assertTrue(manifests.mkdir());
        Files.write(new File(manifests, "store1.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // Tool holds the config path globally; the backup reads it, so it points at the test
        // folder only during the backup.
        String oldConfigPath = Tool.getConfigPath();
        Tool.setConfigPath(dir.getAbsolutePath());
        BackupParameter parameter = new BackupParameter();
        // The backup file name becomes the zip's name under the folder's backup directory.
        parameter.backupFileName = "2026-01-01-020000";
        try {
            // what the scheduled backup job runs
            new ConfigBackupComponentImpl(new XMLConfigImpl(dir.getAbsolutePath())).backup(parameter);
        } finally {
            Tool.setConfigPath(oldConfigPath);
        }
        try (ZipFile zip = new ZipFile(new File(dir, "backup/2026-01-01-020000.zip"))) {
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith("iserver-system.xml")));
            // Backslashes are turned into slashes so that the entry matches whatever separator the
            // zip entries were written with.
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().replace('\\', '/')
                    .endsWith("iserver-datastores-manifests/store1.json")));
        }
    }

    /** A provider config with a connection string, as the workspace providers have. */
    public static class WorkspaceConfig implements Serializable {
        private static final long serialVersionUID = 1L;
        public String workspaceConnectString;
    }

    /**
     * Shared setup: a fresh folder holding a minimal system file, with encryption started from it.
     */
    private File newConfigDir(String name) throws Exception {
        File dir = folder.newFolder(name);
        Files.write(new File(dir, "iserver-system.xml").toPath(),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<server></server>\n".getBytes(StandardCharsets.UTF_8));
        startEncryption(new File(dir, "iserver-system.xml"));
        return dir;
    }

    @Test
    public void aPasswordWithAnEqualsSignInTheConnectStringIsReadBackWhole() throws Exception {
        File dir = newConfigDir("connect");
        WorkspaceConfig providerConfig = new WorkspaceConfig();
        // The password value itself holds '=', after the key's own '='; the whole string must come
        // back unchanged.
        providerConfig.workspaceConnectString = "type=PGSQL;server=db;username=gis;password=pa=ss";
        ProviderSetting provider = new ProviderSetting();
        provider.name = "pg-provider";
        provider.type = "com.example.PgProvider";
        provider.enabled = true;
        provider.config = providerConfig;

        assertTrue(new XMLConfigWriter(dir.getAbsolutePath()).addProviderSetting(provider));

        // The cast checks that the reader restores the config's own class, not only its fields.
        ProviderSetting read = new XMLConfigImpl(dir.getAbsolutePath()).listProviderSettings().get(0);
        assertEquals("type=PGSQL;server=db;username=gis;password=pa=ss",
                ((WorkspaceConfig) read.config).workspaceConnectString);
    }

    @Test
    public void anAddedGlobalPropertyCanBeUpdatedAtOnce() throws Exception {
        File dir = newConfigDir("props");
        XMLConfigWriter writer = new XMLConfigWriter(dir.getAbsolutePath());

        assertTrue(writer.addGlobalProperties(Collections.singletonMap("mapCacheSize", "64")));
        // The update goes through the same writer right after the add, with no reload in between.
        assertTrue(writer.updateGlobalProperties(Collections.singletonMap("mapCacheSize", "128")));

        // A fresh reader must see the updated value, not the added one.
        assertEquals("128", new XMLConfigImpl(dir.getAbsolutePath()).getProperties().get("mapCacheSize"));
    }
}

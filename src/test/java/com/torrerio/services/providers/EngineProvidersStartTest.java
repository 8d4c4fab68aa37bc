/*
 * Starts one server for the whole class with seven providers, each behind a component of the same
 * name on the single rest interface. A log4j appender captures the server's warnings in memory.
 * Each test then searches those warnings for the licence refusal of one provider, and fails on any
 * "not found" warning about that provider's class. The server starts once in startServices, so the
 * tests only read the shared warnings list and do not depend on their order.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Services of the seven engine-backed providers (the image service's among them), configured on a workspace file, started as /_initServer does: without a
 * licence each provider's start ends at the licence refusal (their classes load and open the workspace through
 * WorkspaceContainer), and the services stay stopped.
 */
public class EngineProvidersStartTest {

    /**
     * Prefixes joined with the simple class names in provider and component to form the fully
     * qualified names in the configuration.
     */
    private static final String PROVIDERS = "com.torrerio.services.providers.";
    private static final String COMPONENTS = "com.torrerio.services.components.impl.";
    /**
     * Shared by the appender and the tests; every access, from either side, locks on the list
     * itself.
     */
    private static final List<String> warnings = new ArrayList<String>();
    /**
     * Keeps only the rendered message text. String.valueOf turns a null message into "null", so
     * the string checks below never meet a null.
     */
    private static final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            synchronized (warnings) {
                warnings.add(String.valueOf(event.getRenderedMessage()));
            }
        }

        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            // No layout is needed, since the raw message is stored rather than a formatted line.
            return false;
        }
    };
    private static TestServer server;

    @BeforeClass
    public static void startServices() throws Exception {
        File home = Files.createTempDirectory("engine-providers").toFile();
        server = new TestServer(new File(home, "iserver"));
        // The workspace file holds only an empty workspace element, and every engine-backed
        // setting points at its absolute path.
        FileUtils.writeStringToFile(new File(server.home, "World.smwu"), "<workspace/>", StandardCharsets.UTF_8);
        String workspace = new File(server.home, "World.smwu").getAbsolutePath();
        // The transportation and 3D network providers share this setting: the workspace plus a
        // datasource name and a dataset name, instead of a plain workspace path.
        String network = "<workspaceConnectString>" + workspace + "</workspaceConnectString><datasourceName>World</datasourceName>"
                + "<datasetName>RoadNet</datasetName>";
        // The image provider's setting holds only an id equal to its provider name. Four of the
        // others take the workspace path and two take the network setting.
        String services = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application><providers>"
                + provider("map-World", "UGCMapProvider", "UGCMapProviderSetting", "<workspacePath>" + workspace + "</workspacePath>")
                + provider("data-World", "UGCDataProvider", "UGCDataProviderSetting", "<workspacePath>" + workspace + "</workspacePath>")
                + provider("spatialAnalyst-World", "UGCSpatialAnalystProvider", "UGCSpatialAnalystProviderSetting",
                        "<workspacePath>" + workspace + "</workspacePath>")
                + provider("realspace-World", "UGCRealspaceProvider", "UGCRealspaceProviderSetting", "<workspacePath>" + workspace + "</workspacePath>")
                + provider("transportationAnalyst-World", "UGCTransportationAnalystProvider", "TransportationAnalystSetting", network)
                + provider("networkAnalyst3D-World", "UGCNetworkAnalyst3DProvider", "UGCNetworkAnalyst3DSetting", network)
                + provider("image-World", "UGCImageServiceProvider", "ImageProviderSetting", "<id>image-World</id>")
                + "</providers><components>"
                + component("map-World", "MapImpl") + component("data-World", "DataImpl")
                + component("spatialAnalyst-World", "SpatialAnalystImpl") + component("realspace-World", "RealspaceImpl")
                + component("transportationAnalyst-World", "TransportationAnalystImpl")
                + component("networkAnalyst3D-World", "NetworkAnalyst3DImpl")
                + component("image-World", "ImageImpl")
                + "</components><interfaces><interface class=\"com.torrerio.services.rest.RestServlet\" name=\"rest\"/></interfaces></application>";
        FileUtils.writeStringToFile(new File(server.config(), "iserver-services.xml"), services, StandardCharsets.UTF_8);
        // The WARN threshold keeps info and debug messages out of the list, so the licence
        // refusals must be logged at WARN or above to be found.
        appender.setThreshold(Level.WARN);
        // below the loggers that the server's log configuration resets when it starts
        Logger.getLogger("com.torrerio.server").addAppender(appender);
        // Provider starts happen during this call, which is why the tests only read the list
        // afterwards.
        server.start(TestServer.HANDLERS).initServices();
    }

    /**
     * Builds one provider element. The config element's class is the setting type, so a provider
     * and its setting are named separately.
     */
    private static String provider(String name, String type, String settingType, String setting) {
        return "<provider class=\"" + PROVIDERS + type + "\" name=\"" + name + "\" enabled=\"true\"><config class=\"" + PROVIDERS + settingType
                + "\">" + setting + "</config></provider>";
    }

    /**
     * The component's providers attribute repeats its own name. This works only because each
     * provider above is named like its component.
     */
    private static String component(String name, String type) {
        return "<component class=\"" + COMPONENTS + type + "\" name=\"" + name + "\" providers=\"" + name
                + "\" interfaceNames=\"rest\" enabled=\"true\"/>";
    }

    @AfterClass
    public static void stop() throws Exception {
        // The appender comes off before shutdown, so messages from closing the server are not
        // added to the shared list.
        Logger.getLogger("com.torrerio.server").removeAppender(appender);
        if (server != null) {
            // home's parent is the temporary folder made in startServices, so the whole tree is
            // removed.
            FileUtils.deleteQuietly(server.home.getParentFile());
            server.close();
        }
    }

    /** A warning that names the provider and tells of the licence refusal; none of a class not found. */
    private static void assertRefusedByLicence(String providerName, String type) {
        // Worked example for map-World: a warning such as "map-World refused: no licence" sets
        // refused, because it names the provider and its lowercase form holds "licen", which
        // matches both licence and license. Any warning holding both the full UGCMapProvider class
        // name and "not found" fails at once.
        boolean refused = false;
        synchronized (warnings) {
            for (String warning : warnings) {
                assertTrue(warning, !warning.contains(PROVIDERS + type) || !warning.contains("not found"));
                refused |= warning.contains(providerName) && warning.toLowerCase().contains("licen");
            }
            // The message lists all captured warnings, so a missing refusal can be traced.
            assertTrue(providerName + " in " + warnings, refused);
        }
    }

    @Test
    public void mapProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("map-World", "UGCMapProvider");
    }

    @Test
    public void dataProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("data-World", "UGCDataProvider");
    }

    @Test
    public void spatialAnalystProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("spatialAnalyst-World", "UGCSpatialAnalystProvider");
    }

    @Test
    public void realspaceProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("realspace-World", "UGCRealspaceProvider");
    }

    @Test
    public void transportationAnalystProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("transportationAnalyst-World", "UGCTransportationAnalystProvider");
    }

    @Test
    public void networkAnalyst3DProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("networkAnalyst3D-World", "UGCNetworkAnalyst3DProvider");
    }

    /** Its ImageProviderSetting is copied (cloned) with the provider setting before the provider starts. */
    @Test
    public void imageServiceProviderStartEndsAtTheLicenceRefusal() {
        assertRefusedByLicence("image-World", "UGCImageServiceProvider");
    }
}

/*
 * Builds and starts the server that the OGC tests query. It writes the shapefile layers and an
 * MBTiles tile file into the given TemporaryFolder, then writes an iserver-services.xml that wires
 * providers, components and interfaces together by name. It returns the server once its services
 * are initialised. Everything lives under the folder, so the caller's TemporaryFolder rule removes
 * it after the tests.
 */
package com.torrerio.services.ogc;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.services.providers.ShapeFileProvidersTest;
import com.torrerio.services.tilesource.impl.TileFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;

/**
 * The running server of the OGC tests, behind the licence check: a map service "map-world" on the MBTiles provider
 * (a 2-level pyramid, TileFiles) with WMTS and WMS 1.1.1 and 1.3.0, a map service "map-china" with WMS 1.1.1 and 1.3.0 and a data service
 * "data-china" with WFS 1.0.0 and 2.0 on the shapefile providers (a folder with the layers regions and cities).
 */
public final class OGCServices {
    /**
     * Private so the class is used only through its static start method.
     */
    private OGCServices() {
    }

    public static TestServer start(TemporaryFolder folder) throws Exception {
        File shpDir = folder.newFolder("china");
        ShapeFileProvidersTest.writePolygons(new File(shpDir, "regions"));
        ShapeFileProvidersTest.writePoints(new File(shpDir, "cities"));
        File mbtiles = TileFiles.mbtiles(folder.newFile("world.mbtiles"), "world");
        // The output path and site are given to both map providers and left out of the data
        // provider, which gets an empty third argument below.
        String output = "        <outputPath>" + folder.newFolder("output").getAbsolutePath() + "</outputPath>\n"
                + "        <outputSite>http://localhost/output/</outputSite>\n";
        // %1$s picks the class pair, %2$s the name and %3$s any extra config. For example, "Data",
        // "data", "" gives a ShapeFileDataProvider named shp-data with only shpDir and charset.
        String shp = "    <provider class=\"com.torrerio.services.providers.ShapeFile%1$sProvider\" enabled=\"true\" name=\"shp-%2$s\">\n"
                + "      <config class=\"com.torrerio.services.providers.ShapeFile%1$sProviderSetting\">\n"
                + "        <shpDir>" + shpDir.getAbsolutePath() + "</shpDir>\n        <charset>GBK</charset>\n%3$s"
                + "      </config>\n    </provider>\n";
        // %1$s is the interface name suffix and %2$s the WMS version, so "111", "1.1.1" gives the
        // interface wms111 at version 1.1.1.
        String wms = "    <interface class=\"com.torrerio.services.wms.WMSServlet\" name=\"wms%1$s\">\n"
                + "      <config class=\"com.torrerio.services.wms.WMSConfig\"><version>%2$s</version></config>\n    </interface>\n";
        TestServer server = new TestServer(folder.newFolder("home"));
        // Each component names its provider by that provider's name attribute and its interfaces
        // by the interface names below. A renamed provider or interface must therefore be renamed
        // in both places.
        FileUtils.writeStringToFile(new File(server.config(), "iserver-services.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application>\n  <providers>\n"
                        + String.format(shp, "Data", "data", "")
                        + String.format(shp, "Map", "map", output)
                        + "    <provider class=\"com.torrerio.services.providers.SMTilesMapProvider\" enabled=\"true\" name=\"mbtiles-map\">\n"
                        + "      <config class=\"com.torrerio.services.providers.SMTilesMapProviderSetting\">\n"
                        + "        <filePath>" + mbtiles.getAbsolutePath() + "</filePath>\n" + output
                        + "      </config>\n    </provider>\n"
                        + "  </providers>\n  <components>\n"
                        + "    <component class=\"com.torrerio.services.components.impl.DataImpl\" enabled=\"true\" name=\"data-china\" providers=\"shp-data\" interfaceNames=\"wfs100,wfs200\"/>\n"
                        + "    <component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" name=\"map-china\" providers=\"shp-map\" interfaceNames=\"wms111,wms130\"/>\n"
                        + "    <component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" name=\"map-world\" providers=\"mbtiles-map\" interfaceNames=\"wmts100,wms111,wms130\"/>\n"
                        + "  </components>\n  <interfaces>\n"
                        + String.format(wms, "111", "1.1.1") + String.format(wms, "130", "1.3.0")
                        + "    <interface class=\"com.torrerio.services.wfs.WFSServlet\" name=\"wfs100\">\n"
                        + "      <config class=\"com.torrerio.services.wfs.WFSConfig\"><version>1.0.0</version></config>\n    </interface>\n"
                        + "    <interface class=\"com.torrerio.services.wfs.WFSServlet\" name=\"wfs200\">\n"
                        + "      <config class=\"com.torrerio.services.wfs.WFSConfig\"><version>2.0.0</version></config>\n    </interface>\n"
                        + "    <interface class=\"com.torrerio.services.wmts.WMTSServlet\" name=\"wmts100\">\n"
                        + "      <config class=\"com.torrerio.services.wmts.WMTSConfig\"><wellKnownScaleSet>GoogleMapsCompatible</wellKnownScaleSet></config>\n    </interface>\n"
                        + "  </interfaces>\n</application>\n",
                StandardCharsets.UTF_8);
        // Services are initialised only after the server has started, and the result of that call
        // is handed to the caller.
        return server.start(TestServer.HANDLERS).initServices();
    }
}

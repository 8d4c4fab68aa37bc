/*
 * Writes a point and a polygon shapefile with GBK text into a temporary folder. It configures a
 * TestServer with a shapefile data provider and a shapefile map provider on that folder, and
 * starts it once for the whole class. Tests use the started data-china and map-china components to
 * list datasets and fields, fetch features by ID, filter and bounds, and check error messages.
 * They also render PNG and BMP images with layers hidden or filtered, and query by bounds and SQL.
 * One test reads an uppercase-extension copy through a provider built directly. The writers at the
 * end assemble the .shp, .dbf and .prj bytes by hand.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.host.webapp.TestServer;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UGCVectorLayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shapefile providers behind a data and a map service of the running server: a folder with a
 * point and a polygon shapefile that the test writes, its text in GBK.
 */
public class ShapeFileProvidersTest {
    /**
     * A class rule, so the folder lives across all tests and holds the shapefiles, server home and
     * output for the single server start.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The .dbf text is encoded in GBK, and the provider config declares the same charset, so names
     * read back as the original Chinese strings.
     */
    private static final Charset GBK = Charset.forName("GBK");

    private static TestServer server;

    private static Data data;

    private static Map map;

    @BeforeClass
    public static void startServices() throws Exception {
        // The folder name "china" becomes the datasource name the tests use, as the first data
        // test asserts.
        File shpDir = folder.newFolder("china");
        writePolygons(new File(shpDir, "regions"));
        writePoints(new File(shpDir, "cities"));
        server = new TestServer(folder.newFolder("home"));
        // Template for one provider entry: %1$s picks the class pair (Data or Map), %2$s names it
        // shp-data or shp-map, and %3$s adds extra lines inside its config.
        String provider = "    <provider class=\"com.torrerio.services.providers.ShapeFile%1$sProvider\" enabled=\"true\" name=\"shp-%2$s\">\n"
                + "      <config class=\"com.torrerio.services.providers.ShapeFile%1$sProviderSetting\">\n"
                + "        <shpDir>" + shpDir.getAbsolutePath() + "</shpDir>\n"
                + "        <charset>GBK</charset>\n%3$s"
                + "      </config>\n    </provider>\n";
        // Only the map provider gets an output path and site; the data provider's extra config is
        // empty.
        String output = "        <outputPath>" + folder.newFolder("output").getAbsolutePath() + "</outputPath>\n"
                + "        <outputSite>http://localhost/output/</outputSite>\n";
        // Each component is tied to its provider by a providers attribute equal to the provider's
        // name; no interfaces are configured.
        FileUtils.writeStringToFile(new File(server.config(), "iserver-services.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application>\n  <providers>\n"
                        + String.format(provider, "Data", "data", "")
                        + String.format(provider, "Map", "map", output)
                        + "  </providers>\n  <components>\n"
                        + "    <component class=\"com.torrerio.services.components.impl.DataImpl\" enabled=\"true\" name=\"data-china\" providers=\"shp-data\"/>\n"
                        + "    <component class=\"com.torrerio.services.components.impl.MapImpl\" enabled=\"true\" name=\"map-china\" providers=\"shp-map\"/>\n"
                        + "  </components>\n  <interfaces/>\n</application>\n",
                StandardCharsets.UTF_8);
        // The config file is written before this start, so initServices builds the two components
        // from it.
        server.start(TestServer.HANDLERS).initServices();
        // The components are reached through the ServerImpl the test server stores under this
        // attribute, and looked up by their configured names.
        ServerImpl serverImpl = (ServerImpl) server.attribute("com.torrerio.server.host.webapp.server");
        data = (Data) serverImpl.getAllComponents().get("data-china");
        map = (Map) serverImpl.getAllComponents().get("map-china");
        assertNotNull("the data service is started", data);
        assertNotNull("the map service is started", map);
    }

    @AfterClass
    public static void stop() throws IOException {
        // server stays null if startup failed before it was built, so only a created server is
        // closed.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void theDataServiceReadsTheFolderInItsCharset() throws Exception {
        assertEquals("china", data.getDatasourceInfos().get(0).name);
        // The names come back in alphabetical order, cities before regions, although regions was
        // written first.
        assertEquals(List.of("cities", "regions"), data.getDatasetNames("china"));
        List<FieldInfo> fields = data.getFieldInfos("china", "regions");
        assertEquals("NAME", fields.get(0).name);
        // The GBK character field is reported as WTEXT and the six-digit numeric field without
        // decimals as INT32.
        assertEquals(FieldType.WTEXT, fields.get(0).type);
        assertEquals("POP", fields.get(1).name);
        assertEquals(FieldType.INT32, fields.get(1).type);

        // IDs follow the record numbers, which start at 1, so ID 2 is the second polygon, 上海 with
        // population 240; values come back as strings.
        List<Feature> byId = data.getFeature("china", "regions", new int[] {2}, null);
        assertEquals(1, byId.size());
        assertEquals(2, byId.get(0).getID());
        assertArrayEquals(new String[] {"上海", "240"}, byId.get(0).fieldValues);

        QueryParameter byFilter = new QueryParameter("cities");
        // Of the three cities only 天安门 has POP above 100 and a name ending in 门; 外滩 has 80 and 塔
        // has 3.
        byFilter.attributeFilter = "POP > 100 AND NAME LIKE '%门'";
        List<Feature> filtered = data.getFeature("china", byFilter);
        assertEquals(1, filtered.size());
        assertEquals("天安门", filtered.get(0).fieldValues[0]);

        // Only 外滩 at (25,5) lies in 20..30 by 0..10; the field asked for as lowercase "name" comes
        // back under its stored name NAME, and no other field is returned.
        List<Feature> inBounds = data.getFeature("china", "cities", new Rectangle2D(20, 0, 30, 10), new String[] {"name"});
        assertEquals(1, inBounds.size());
        assertArrayEquals(new String[] {"NAME"}, inBounds.get(0).fieldNames);
        assertArrayEquals(new String[] {"外滩"}, inBounds.get(0).fieldValues);
        assertEquals(25, inBounds.get(0).geometry.points[0].x, 1e-9);
    }

    @Test
    public void mistakesAnswerTheirOwnErrors() throws Exception {
        try {
            data.getDatasetNames("nowhere");
            fail();
        } catch (DataException e) {
            // An unknown datasource fails with a DataException naming it; an unknown dataset and
            // an invalid filter raise IllegalArgumentException instead.
            assertEquals("no provider serves the datasource", "Getprovider null: nowhere", e.getMessage());
        }
        try {
            data.getFeature("china", "rivers", new int[] {1}, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("dataset \"rivers\" does not exist in datasource \"china\"", e.getMessage());
        }
        try {
            // The filter "POP >" lacks its right operand; the message starts with the quoted
            // filter.
            data.getFeature("china", "cities", new Rectangle2D(0, 0, 10, 10), "POP >", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("invalid attribute filter \"POP >\""));
        }
    }

    @Test
    public void theMapServiceRendersTheVisibleLayers() throws Exception {
        MapParameter parameter = map.getDefaultMapParameter("china");
        // The default bounds are the union of both layers: the squares start at (0,0) and the
        // point 塔 sits at (35,35).
        assertEquals(new Rectangle2D(0, 0, 35, 35), parameter.bounds);
        // Both .prj files describe WGS 84, but only the regions one carries the EPSG authority.
        assertEquals("the .prj gives the coordinate system", 4326, parameter.prjCoordSys.epsgCode);
        parameter.viewBounds = new Rectangle2D(0, 0, 40, 40);
        // 80 pixels over 40 units gives 2 pixels per unit with y counted downward: pixel (16,76)
        // is map (8,2) inside 北京, (40,40) is the empty point (20,20), (70,10) is (35,35) where 塔
        // sits, and (56,76) is (28,2) inside 上海.
        parameter.viewer = new Rectangle(0, 0, 80, 80);
        parameter.returnType = ReturnType.BINARY;
        ImageOutputOption option = new ImageOutputOption();
        option.format = OutputFormat.PNG;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.getMapImage(parameter, option).imageData));
        assertEquals(80, image.getWidth());
        // Colours are compared on the low 24 bits, so the alpha byte of getRGB is ignored.
        int grey = 0x808080;
        assertEquals("a region is filled", grey, image.getRGB(16, 76) & 0xFFFFFF);
        assertEquals("the background is white", 0xFFFFFF, image.getRGB(40, 40) & 0xFFFFFF);
        assertNotEquals("a city is marked", 0xFFFFFF, image.getRGB(70, 10) & 0xFFFFFF);

        // The default parameter holds one root layer whose sublayers are the datasets; index 1 is
        // the regions layer, hidden on the same parameter that the next request reuses.
        Layer root = parameter.layers.get(0);
        assertEquals("regions@china", root.subLayers.get(1).name);
        root.subLayers.get(1).visible = false;
        MapImage withoutRegions = map.getMapImage(parameter, option);
        image = ImageIO.read(new ByteArrayInputStream(withoutRegions.imageData));
        assertEquals("a hidden layer is not drawn", 0xFFFFFF, image.getRGB(16, 76) & 0xFFFFFF);
        // The cities layer still draws, so only the hidden layer is left out.
        assertNotEquals(0xFFFFFF, image.getRGB(70, 10) & 0xFFFFFF);

        // The regions layer is shown again but filtered to 上海, so 北京's pixel stays white while
        // 上海's pixel is grey.
        root.subLayers.get(1).visible = true;
        ((UGCVectorLayer) root.subLayers.get(1)).displayFilter = "NAME = '上海'";
        image = ImageIO.read(new ByteArrayInputStream(map.getMapImage(parameter, option).imageData));
        assertEquals("the display filter leaves 北京 out", 0xFFFFFF, image.getRGB(16, 76) & 0xFFFFFF);
        assertEquals(grey, image.getRGB(56, 76) & 0xFFFFFF);
    }

    @Test
    public void theMapServiceQueriesByBoundsAndBySql() throws Exception {
        QueryParameterSet set = new QueryParameterSet();
        // One query parameter per layer, named dataset@datasource; the recordsets come back in the
        // same order.
        set.queryParams = new QueryParameter[] {new QueryParameter("cities@china"), new QueryParameter("regions@china")};
        QueryResult inBounds = map.queryByBounds("china", new Rectangle2D(0, 0, 12, 12), set);
        // The box 0..12 holds 天安门 at (5,5) and the 北京 square but neither 外滩 nor 上海, so each layer
        // gives one feature, two in all.
        assertEquals(2, inBounds.currentCount);
        assertEquals("天安门", inBounds.recordsets[0].features[0].fieldValues[0]);
        assertEquals("北京", inBounds.recordsets[1].features[0].fieldValues[0]);
        assertArrayEquals(new String[] {"NAME", "POP"}, inBounds.recordsets[1].fields);

        QueryParameter bySql = new QueryParameter("regions@china");
        bySql.attributeFilter = "NAME = '上海'";
        set.queryParams = new QueryParameter[] {bySql};
        QueryResult result = map.queryBySQL("china", set);
        // totalCount counts the matches across the set; the single match is the second region
        // record, so its ID is 2.
        assertEquals(1, result.totalCount);
        assertEquals(2, result.recordsets[0].features[0].getID());
    }

    @Test
    public void aShapefileWithUppercaseExtensionsIsRead() throws Exception {
        File dir = folder.newFolder("upper");
        writePolygons(new File(dir, "regions"));
        for (String extension : new String[] {"shp", "dbf", "prj"}) {
            // Each rename must succeed, so the provider finds only the names .SHP, .DBF and .PRJ.
            assertTrue(new File(dir, "regions." + extension).renameTo(new File(dir, "regions." + extension.toUpperCase())));
        }
        // Built directly from a folder path and charset, outside the server; the folder name
        // "upper" serves as the datasource name.
        ShapeFileDataProvider provider = new ShapeFileDataProvider(dir.getPath(), "GBK");
        assertEquals(List.of("regions"), provider.getDatasetNames("upper"));
        List<Feature> byId = provider.getFeature("upper", "regions", new int[] {2}, null);
        assertArrayEquals(new String[] {"上海", "240"}, byId.get(0).fieldValues);
        assertEquals("the .PRJ gives the coordinate system", 4326, provider.getDatasourceInfo("upper").prjCoordSys.epsgCode);
    }

    @Test
    public void aTransparentMapImageAsBmpIsDrawnOnWhite() throws Exception {
        MapParameter parameter = map.getDefaultMapParameter("china");
        parameter.viewBounds = new Rectangle2D(0, 0, 40, 40);
        parameter.viewer = new Rectangle(0, 0, 80, 80);
        parameter.returnType = ReturnType.BINARY;
        ImageOutputOption option = new ImageOutputOption();
        option.format = OutputFormat.BMP;
        option.transparent = true;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(map.getMapImage(parameter, option).imageData));
        assertNotNull("a BMP is returned", image);
        assertEquals(80, image.getWidth());
        assertEquals("上海 is filled", 0x808080, image.getRGB(56, 76) & 0xFFFFFF);
        assertEquals("the transparent background becomes white", 0xFFFFFF, image.getRGB(40, 40) & 0xFFFFFF);
    }

    // ---------------------------------------------------------------- writing the shapefiles

    /** Two clockwise squares: 北京 (0,0)-(10,10) and 上海 (20,0)-(30,10). */
    public static void writePolygons(File base) throws IOException {
        // Each ring lists its corners clockwise and repeats the first point at the end, five
        // points per ring.
        double[][][] rings = {{{0, 0}, {0, 10}, {10, 10}, {10, 0}, {0, 0}}, {{20, 0}, {20, 10}, {30, 10}, {30, 0}, {20, 0}}};
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i < rings.length; i++) {
            double[][] ring = rings[i];
            // Polygon content is the shape type (4 bytes), box (32), part and point counts (8),
            // making 44 bytes, then one 4-byte part start and 16 bytes per point; five points give
            // 128 bytes.
            ByteBuffer content = ByteBuffer.allocate(44 + 4 + 16 * ring.length).order(ByteOrder.LITTLE_ENDIAN);
            // The box is xmin ring[0][0], ymin 0, xmax xmin + 10 and ymax 10, which holds only
            // because each square is 10 wide and spans y 0..10.
            content.putInt(5).putDouble(ring[0][0]).putDouble(0).putDouble(ring[0][0] + 10).putDouble(10);
            // One part holding all ring.length points, starting at point index 0.
            content.putInt(1).putInt(ring.length).putInt(0);
            for (double[] point : ring) {
                content.putDouble(point[0]).putDouble(point[1]);
            }
            record(records, i + 1, content.array());
        }
        // Shape type 5 marks polygons; the file box 0,0 to 30,10 covers both squares.
        writeShp(base, 5, new double[] {0, 0, 30, 10}, records.toByteArray());
        // Rows follow record order, so 北京 belongs to record 1 and 上海 to record 2.
        writeDbf(base, new String[][] {{"北京", "215"}, {"上海", "240"}});
    }

    /** 天安门 (5,5), 外滩 (25,5) and 塔 (35,35); the .prj is WGS 84 without an authority. */
    public static void writePoints(File base) throws IOException {
        // 塔 at (35,35) lies outside both squares and sets the top-right corner of the map bounds.
        double[][] points = {{5, 5}, {25, 5}, {35, 35}};
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i < points.length; i++) {
            // A point record is shape type 1 and two doubles: 20 bytes, or 10 16-bit words.
            record(records, i + 1, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1)
                    .putDouble(points[i][0]).putDouble(points[i][1]).array());
        }
        writeShp(base, 1, new double[] {5, 5, 35, 35}, records.toByteArray());
        writeDbf(base, new String[][] {{"天安门", "120"}, {"外滩", "80"}, {"塔", "3"}});
        // Written after writeShp, this replaces the .prj that writeShp wrote, so the cities file
        // describes WGS 84 without an EPSG authority.
        Files.write(new File(base.getPath() + ".prj").toPath(), ("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\","
                + "6378137.0,298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]").getBytes(StandardCharsets.US_ASCII));
    }

    private static void record(ByteArrayOutputStream out, int number, byte[] content) {
        // The record number and the content length in 16-bit words are big-endian, ByteBuffer's
        // default order; a 128-byte polygon content gives 64.
        ByteBuffer header = ByteBuffer.allocate(8).putInt(number).putInt(content.length / 2);
        out.writeBytes(header.array());
        out.writeBytes(content);
    }

    private static void writeShp(File base, int shapeType, double[] box, byte[] records) throws IOException {
        // The 100-byte header mixes byte orders: the file code and length go in big-endian first,
        // then the order switches to little-endian for the version, shape type and box.
        ByteBuffer header = ByteBuffer.allocate(100);
        // 9994 is the shapefile file code; the length counts the whole file in 16-bit words, e.g.
        // two 136-byte polygon records make 100 + 272 = 372 bytes, so 186.
        header.putInt(0, 9994).putInt(24, (100 + records.length) / 2);
        header.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
        // Only xmin, ymin, xmax and ymax at offsets 36 to 60 are set; the z and m ranges stay
        // zero.
        for (int i = 0; i < 4; i++) {
            header.putDouble(36 + 8 * i, box[i]);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(header.array());
        file.writeBytes(records);
        Files.write(new File(base.getPath() + ".shp").toPath(), file.toByteArray());
        // Every shapefile first gets this WGS 84 .prj with EPSG 4326 authority; writePoints
        // replaces it afterwards.
        Files.write(new File(base.getPath() + ".prj").toPath(), ("GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
                + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433],AUTHORITY[\"EPSG\",\"4326\"]]")
                .getBytes(StandardCharsets.US_ASCII));
    }

    /** Fields NAME C(20) in GBK and POP N(6,0). */
    private static void writeDbf(File base, String[][] rows) throws IOException {
        // Each record is one deletion flag byte, 20 bytes of NAME and 6 of POP.
        int recordLength = 1 + 20 + 6;
        // The file holds a 32-byte header, two 32-byte field descriptors, the 0x0D terminator, the
        // records and a final 0x1A; three rows give 32 + 64 + 1 + 81 + 1 = 179 bytes.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 64 + 1 + rows.length * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 0 is version 3, bytes 4-7 the record count, 8-9 the header length 97 (32 + 64 + 1)
        // and 10-11 the record length 27, all little-endian; the date bytes stay zero.
        dbf.put(0, (byte) 3).putInt(4, rows.length).putShort(8, (short) 97).putShort(10, (short) recordLength);
        // Relative puts resume after the fixed header, at the first field descriptor.
        dbf.position(32);
        dbf.put(field("NAME", 'C', 20)).put(field("POP", 'N', 6)).put((byte) 0x0D);
        for (String[] row : rows) {
            // A space marks the record as not deleted.
            dbf.put((byte) ' ');
            byte[] name = row[0].getBytes(GBK);
            // NAME is the GBK bytes, left-aligned and padded with spaces to 20; 北京 takes 4 bytes
            // in GBK, leaving 16 spaces, and a name over 20 bytes makes repeat throw.
            dbf.put(name).put(" ".repeat(20 - name.length).getBytes(StandardCharsets.US_ASCII));
            // POP is right-aligned in six characters, e.g. "   215".
            dbf.put(String.format("%6s", row[1]).getBytes(StandardCharsets.US_ASCII));
        }
        dbf.put((byte) 0x1A);
        Files.write(new File(base.getPath() + ".dbf").toPath(), dbf.array());
    }

    private static byte[] field(String name, char type, int length) {
        // A 32-byte descriptor: the name is zero-padded from byte 0, the type letter is at 11 and
        // the length at 16, while the decimal count at 17 stays zero; names must be ASCII and
        // under 11 characters to stay clear of the type byte.
        byte[] field = new byte[32];
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, field, 0, name.length());
        field[11] = (byte) type;
        field[16] = (byte) length;
        return field;
    }
}

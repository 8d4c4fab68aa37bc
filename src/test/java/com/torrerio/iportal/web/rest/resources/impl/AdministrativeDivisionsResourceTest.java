/*
 * Writes a small GeoPackage, CHN.gpkg, under a temporary home and asks
 * AdministrativeDivisionsResource for geometries from it. Before each test the home is pointed at
 * the temporary folder, and the file gets the two GeoPackage metadata tables plus a CHN table
 * holding one unit square with adcode 110000. After each test the previous home is put back.
 * gpkgGeometry wraps JTS WKB in the GeoPackage binary header that the geom column holds.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.WKBWriter;
import org.restlet.data.Status;

/**
 * A division's geometry from ./resources/AdministrativeDivisions/{A3}.gpkg (a GeoPackage made here), and the
 * errors for the mistakes that the resource checks.
 */
public class AdministrativeDivisionsResourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String oldHome = Tool.getIserverHome();

    @Before
    public void gpkg() throws Exception {
        Tool.setIserverHome(folder.getRoot().getAbsolutePath() + File.separator);
        File dir = new File(folder.getRoot(), "resources/AdministrativeDivisions");
        dir.mkdirs();
        Polygon square = new GeometryFactory().createPolygon(new Coordinate[] {new Coordinate(116, 39),
                new Coordinate(117, 39), new Coordinate(117, 40), new Coordinate(116, 40), new Coordinate(116, 39)});
        // Opening the connection creates the file, and try-with-resources closes it before the
        // test body reads it.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "CHN.gpkg"));
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE gpkg_contents (table_name TEXT PRIMARY KEY, data_type TEXT NOT NULL, identifier TEXT, srs_id INTEGER)");
            statement.execute("CREATE TABLE gpkg_geometry_columns (table_name TEXT, column_name TEXT, geometry_type_name TEXT, srs_id INTEGER, z INTEGER, m INTEGER)");
            statement.execute("INSERT INTO gpkg_contents VALUES ('CHN', 'features', 'CHN', 4326)");
            statement.execute("INSERT INTO gpkg_geometry_columns VALUES ('CHN', 'geom', 'POLYGON', 4326, 0, 0)");
            statement.execute("CREATE TABLE CHN (fid INTEGER PRIMARY KEY, geom BLOB, adcode INTEGER, name TEXT)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO CHN (geom, adcode, name) VALUES (?, ?, ?)")) {
                insert.setBytes(1, gpkgGeometry(square));
                insert.setInt(2, 110000);
                insert.setString(3, "Beijing");
                insert.executeUpdate();
            }
        }
    }

    @After
    public void restore() {
        Tool.setIserverHome(oldHome);
    }

    @Test
    public void answersTheDivisionsGeometry() {
        // The country code is given in lower case here, while the file is named CHN.gpkg.
        Geometry geometry = new AdministrativeDivisionsResource().getAdministrativeDivisionGeometry("chn", "110000", null);
        assertEquals(GeometryType.REGION, geometry.type);
        // The closed ring repeats its first corner: (116,39), (117,39), (117,40), (116,40),
        // (116,39), which makes five points. Points 1 and 2 show that the order is kept.
        assertEquals(5, geometry.points.length);
        assertEquals(117, geometry.points[1].x, 0);
        assertEquals(40, geometry.points[2].y, 0);
    }

    @Test
    public void checkedMistakesAnswerNotFound() {
        // A code that is not all digits, a code with no row, and a country with no .gpkg file each
        // answer 404 Not Found.
        assertNotFound("CHN", "11a000");
        assertNotFound("CHN", "999999");
        assertNotFound("USA", "110000");
    }

    private static void assertNotFound(String a3, String adcode) {
        try {
            new AdministrativeDivisionsResource().getAdministrativeDivisionGeometry(a3, adcode, null);
            // fail throws an AssertionError, which the catch for HttpException does not take, so a
            // call that returns normally fails the test.
            fail(a3 + "/" + adcode);
        } catch (HttpException e) {
            assertEquals(Status.CLIENT_ERROR_NOT_FOUND, e.getErrorStatus());
        }
    }

    /** A GeoPackage geometry: "GP", version 0, flags (little endian, envelope [minx, maxx, miny, maxy]), srs id, envelope, WKB. */
    private static byte[] gpkgGeometry(org.locationtech.jts.geom.Geometry geometry) {
        byte[] wkb = new WKBWriter().write(geometry);
        // 8 header bytes (two magic, version, flags, four-byte srs id), plus 32 for four envelope
        // doubles, plus the WKB.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 32 + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
        // Flags 0b011 set bit 0 for little endian and put envelope type 1 in bits 1 to 3. The
        // little-endian order covers the srs id and the envelope; the WKB carries its own
        // byte-order mark.
        buffer.put((byte) 'G').put((byte) 'P').put((byte) 0).put((byte) 0b011).putInt(4326);
        // For the square the envelope is written as 116, 117, 39, 40.
        buffer.putDouble(geometry.getEnvelopeInternal().getMinX()).putDouble(geometry.getEnvelopeInternal().getMaxX());
        buffer.putDouble(geometry.getEnvelopeInternal().getMinY()).putDouble(geometry.getEnvelopeInternal().getMaxY());
        buffer.put(wkb);
        return buffer.array();
    }
}

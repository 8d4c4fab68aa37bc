/*
 * Builds a two-level vector MBTiles file and serves it through MVTTileProvider in a MapImpl with
 * the vector tile cache on. It then checks the bytes returned for one tile and the caches written
 * under the output folder. The SVTiles file written by that cache is opened with
 * SVTilesMapProvider in a second MapImpl, which must return the same bytes with caching off. Each
 * tile's content spells out its own level, column and row, so a wrong tile address shows up as
 * different bytes.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MVTSQLiteTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.VectorTileInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map component on MVTTileProvider over a vector MBTiles file answers its MVT tiles; its vector tile cache writes
 * them to an SVTiles file, and a map component on SVTilesMapProvider over that file answers the same vector tiles.
 */
public class VectorTileProvidersTest {
    /**
     * Half the side of the square tile extent: the bounds run from -HALF to HALF on both axes, and
     * the origin is the top-left corner (-HALF, HALF).
     */
    private static final double HALF = 2.0037508342789244E7;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tile content is a readable label, not real MVT data; for example, level 1, x 1, y 0 gives
     * the UTF-8 bytes of "mvt 1/1/0".
     */
    private static byte[] mvt(int level, int x, int y) {
        return ("mvt " + level + "/" + x + "/" + y).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Writes a SQLite MBTiles file with one tile at level 0 and four at level 1, five in all, with
     * format pbf in the metadata.
     */
    private File vectorMBTiles() throws Exception {
        File file = folder.newFile("roads.mbtiles");
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
             Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE metadata (name text, value text)");
            st.executeUpdate("CREATE TABLE tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            st.executeUpdate("INSERT INTO metadata VALUES ('name', 'roads'), ('format', 'pbf')");
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO tiles VALUES (?, ?, ?, ?)")) {
                for (int level = 0; level <= 1; level++) {
                    for (int x = 0; x < 1 << level; x++) {
                        for (int y = 0; y < 1 << level; y++) {
                            ps.setInt(1, level);
                            ps.setInt(2, x);
                            // MBTiles rows count from the bottom, so y is flipped; at level 1 the
                            // top row, y=0, is stored as tile_row 1.
                            ps.setInt(3, (1 << level) - 1 - y);
                            ps.setBytes(4, mvt(level, x, y));
                            ps.executeUpdate();
                        }
                    }
                }
            }
        }
        return file;
    }

    /**
     * Asks for the area from 0 to HALF on both axes at level 1's scale, which is the level-1 tile
     * at column 1, row 0 counted from the top.
     */
    private static VectorTileParameter topRightQuarter(MapImpl map, TileType type) throws Exception {
        VectorTileParameter parameter = new VectorTileParameter();
        parameter.name = "roads";
        parameter.tileType = type;
        parameter.viewBounds = new Rectangle2D(0, 0, HALF, HALF);
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        // The scale is one over the scale denominator at 96 DPI: level 1's metres per pixel, times
        // 96 pixels per inch, divided by 0.0254 metres per inch.
        parameter.scale = 1 / (MBTilesUtil.getResolution(1) * 96 / 0.0254);
        parameter.originPoint = new Point2D(-HALF, HALF);
        parameter.bounds = new Rectangle2D(-HALF, -HALF, HALF, HALF);
        // Taken from the map's own default parameters, so the request's projection matches what
        // the provider reports.
        parameter.prjCoordSys = map.getDefaultMapParameter("roads").prjCoordSys;
        parameter.layers = new VectorTileLayer[0];
        parameter.coordinateType = CoordinateType.Pixel;
        parameter.cacheEnabled = true;
        return parameter;
    }

    @Test
    public void mvtProviderAnswersMVTTilesAndTheCacheServesThemAsSVTiles() throws Exception {
        MVTTileProviderSetting mvtSetting = new MVTTileProviderSetting();
        mvtSetting.configFilePath = vectorMBTiles().getAbsolutePath();
        File output = folder.newFolder("output");
        // Cache output goes under this folder; the assertions below look in its sqlite subfolder.
        MapConfig config = new MapConfig().setOutputPath(output.getAbsolutePath());
        config.setUseVectorTileCache(true);
        MapImpl mvtMap = new MapImpl();
        mvtMap.setComponentContext(SMTilesMapProviderTest.context(config, new MVTTileProvider(mvtSetting)));

        // The MVT call and the vector call must both return the stored bytes of tile 1/1/0.
        assertArrayEquals(mvt(1, 1, 0), mvtMap.getMVTTile(topRightQuarter(mvtMap, TileType.MVTTile)));
        assertArrayEquals(mvt(1, 1, 0), mvtMap.getVectorTile(topRightQuarter(mvtMap, TileType.Vector)).tileData);

        // an MVT request through the vector tile path is cached in the SVTiles file and in the MVT SQLite file
        assertArrayEquals(mvt(1, 1, 0), mvtMap.getVectorTile(topRightQuarter(mvtMap, TileType.MVTTile)).tileData);
        TileSource<MVTSQLiteTileSourceInfo> mvtCache = new TileSource<>();
        MVTSQLiteTileSourceInfo mvtInfo = new MVTSQLiteTileSourceInfo();
        mvtInfo.setOutputPath(new File(output, "sqlite").getAbsolutePath());
        assertTrue(mvtCache.connect(mvtInfo));
        VectorTileInfo cachedMvt = (VectorTileInfo) mvtCache.getTileset("roads").get(new Tile(1, 0, MBTilesUtil.getResolution(1), null));
        assertArrayEquals(mvt(1, 1, 0), cachedMvt.tileData.tileData);
        mvtCache.disConnect();

        // Exactly one .svtiles file must lie directly in output/sqlite; the false argument keeps
        // the listing out of subfolders.
        Collection<File> written = FileUtils.listFiles(new File(output, "sqlite"), new String[]{"svtiles"}, false);
        assertEquals(1, written.size());
        SVTilesMapProviderSetting svSetting = new SVTilesMapProviderSetting();
        svSetting.setFilePath(written.iterator().next().getAbsolutePath());
        MapImpl svMap = new MapImpl();
        // A fresh MapConfig, with no output path and no vector tile cache set, so the answer has
        // to come from the SVTiles file.
        svMap.setComponentContext(SMTilesMapProviderTest.context(new MapConfig(), new SVTilesMapProvider(svSetting)));
        VectorTileParameter parameter = topRightQuarter(svMap, TileType.Vector);
        // With caching off, the tile is read through SVTilesMapProvider rather than from a cache.
        parameter.cacheEnabled = false;
        assertNotNull(svMap.getVectorTile(parameter));
        assertArrayEquals(mvt(1, 1, 0), svMap.getVectorTile(parameter).tileData);
    }
}

/*
 * Builds a tile package as a zip in a temporary folder. It holds a conf.xml, an optional conf.cdi
 * extent and one compact V2 bundle per level for levels 0 and 1. One test serves the package
 * through TPKMapProvider inside a MapImpl, using the context helper of SMTilesMapProviderTest, and
 * checks which stored tile answers each view. The other opens the package directly without its
 * extent file and checks the bounds derived for it.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.impl.MapImpl;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.impl.TPKTileset;
import com.torrerio.services.tilesource.impl.TileFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A map component on TPKMapProvider over a tile package with a compact (V2) cache of levels 0 and 1 answers the
 * package's tiles.
 */
public class TPKMapProviderTest {
    /**
     * Half the side of the square world in WKID 3857; -HALF..HALF spans the single level-0 tile.
     */
    private static final double HALF = 2.0037508342789244E7;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A V2 bundle: 64-byte header, 128 x 128 row-major 8-byte entries (40-bit offset, 24-bit size), then the tiles. */
    private static byte[] bundle(int level) throws Exception {
        // Tiles per side: 1 at level 0 and 2 at level 1; all fit in the single bundle, which
        // covers rows and columns 0 to 127.
        int count = 1 << level;
        ByteBuffer index = ByteBuffer.allocate(128 * 128 * 8).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Tile data starts after the 64-byte header and the 131072-byte index, at byte 131136.
        long start = 64 + index.capacity();
        for (int row = 0; row < count; row++) {
            for (int col = 0; col < count; col++) {
                byte[] tile = TileFiles.png(level, col, row);
                // Each tile is stored after a 4-byte little-endian length, and the index points
                // past that length: the first tile's offset is 131136 + 0 + 4 = 131140.
                long offset = start + data.size() + 4;
                // The entry sits at row * 128 + col; the low 40 bits hold the offset and the bits
                // above hold the size, while unwritten entries stay zero.
                index.putLong(8 * (row * 128 + col), offset | ((long) tile.length << 40));
                data.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(tile.length).array());
                data.write(tile);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is left as 64 zero bytes.
        out.write(new byte[64]);
        out.write(index.array());
        out.write(data.toByteArray());
        return out.toByteArray();
    }

    private File tpk() throws Exception {
        return tpk("world.tpk", true);
    }

    /**
     * With withExtent false, conf.cdi is left out, so the reader must find the bounds elsewhere.
     */
    private File tpk(String name, boolean withExtent) throws Exception {
        File file = folder.newFile(name);
        StringBuilder lods = new StringBuilder();
        for (int level = 0; level <= 1; level++) {
            double resolution = MBTilesUtil.getResolution(level);
            // Each level's scale is resolution × 96 / 0.0254, matching the DPI of 96 declared in
            // the cache info.
            lods.append("<LODInfo><LevelID>").append(level).append("</LevelID><Scale>").append(resolution * 96 / 0.0254)
                    .append("</Scale><Resolution>").append(resolution).append("</Resolution></LODInfo>");
        }
        // The tile origin is the top-left corner (-HALF, HALF), so rows count downward; tiles are
        // 256 pixels, stored as PNG in compact V2 bundles.
        String conf = "<CacheInfo><TileCacheInfo><SpatialReference><WKID>102100</WKID><LatestWKID>3857</LatestWKID></SpatialReference>"
                + "<TileOrigin><X>" + -HALF + "</X><Y>" + HALF + "</Y></TileOrigin><TileCols>256</TileCols><TileRows>256</TileRows>"
                + "<DPI>96</DPI><LODInfos>" + lods + "</LODInfos></TileCacheInfo><TileImageInfo><CacheTileFormat>PNG</CacheTileFormat>"
                + "</TileImageInfo><CacheStorageInfo><StorageFormat>esriMapCacheStorageModeCompactV2</StorageFormat></CacheStorageInfo></CacheInfo>";
        String cdi = "<EnvelopeN><XMin>" + -HALF + "</XMin><YMin>" + -HALF + "</YMin><XMax>" + HALF + "</XMax><YMax>" + HALF + "</YMax></EnvelopeN>";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("v101/Layers/conf.xml"));
            zip.write(conf.getBytes(StandardCharsets.UTF_8));
            if (withExtent) {
                zip.putNextEntry(new ZipEntry("v101/Layers/conf.cdi"));
                zip.write(cdi.getBytes(StandardCharsets.UTF_8));
            }
            for (int level = 0; level <= 1; level++) {
                // Each level folder, L00 and L01, holds one bundle named for row 0, column 0.
                zip.putNextEntry(new ZipEntry("v101/Layers/_alllayers/L0" + level + "/R0000C0000.bundle"));
                zip.write(bundle(level));
            }
        }
        return file;
    }

    @Test
    public void mapComponentAnswersThePackagesTiles() throws Exception {
        TPKMapProviderSetting setting = new TPKMapProviderSetting();
        setting.setTilePackagePath(tpk().getAbsolutePath());
        MapImpl map = new MapImpl();
        map.setComponentContext(SMTilesMapProviderTest.context(new MapConfig(), new TPKMapProvider(setting)));
        // The component reports the package's single map under the name "Layers".
        assertEquals(Collections.singletonList("Layers"), map.getMapNames());

        TileParameter tile = new TileParameter();
        tile.name = "Layers";
        tile.viewer = new Rectangle(0, 0, 256, 256);
        // The bottom-right quarter at level 1 is column 1, row 1, counted from the top-left
        // origin.
        tile.viewBounds = new Rectangle2D(0, -HALF, HALF, 0);
        assertArrayEquals(TileFiles.png(1, 1, 1), map.getTile(tile).data);
        // The whole world is the single level-0 tile.
        tile.viewBounds = new Rectangle2D(-HALF, -HALF, HALF, HALF);
        assertArrayEquals(TileFiles.png(0, 0, 0), map.getTile(tile).data);
        // a level the package does not hold
        tile.viewBounds = new Rectangle2D(0, 0, HALF / 2, HALF / 2);
        assertNull(map.getTile(tile));
    }

    @Test
    public void packageWithoutExtentFileCoversTheCoarsestLevel() throws Exception {
        // Without conf.cdi the bounds must still span -HALF..HALF, the extent of the single
        // level-0 tile, checked to within 1 unit.
        List<TPKTileset> tilesets = TPKTileset.open(tpk("noextent.tpk", false));
        try {
            Rectangle2D bounds = tilesets.get(0).getMetaData().bounds;
            assertEquals(-HALF, bounds.getLeft(), 1);
            assertEquals(-HALF, bounds.getBottom(), 1);
            assertEquals(HALF, bounds.getRight(), 1);
            assertEquals(HALF, bounds.getTop(), 1);
        } finally {
            // The tileset is closed in finally, so it is closed even when an assertion fails.
            tilesets.get(0).close();
        }
    }
}

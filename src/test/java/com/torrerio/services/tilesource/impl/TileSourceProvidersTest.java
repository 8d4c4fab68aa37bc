/*
 * Every local tile store written by TileFiles is run through TileSource and must serve the same
 * pyramid: one tileset with the expected name, two resolutions, the right PNG bytes per tile and
 * no tile beyond the grid. assertServesPyramid holds the shared checks, and each store test only
 * builds the file and its info object. Each source that connected is disconnected in a finally
 * block.
 */
package com.torrerio.services.tilesource.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.TilesetQueryParameter;
import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.ZXYTileSourceInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TileSource connects to each local tile store through the provider that tilesourceProviders.xml names for its
 * type, lists its tileset and returns a tile by level, row and column.
 */
public class TileSourceProvidersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Generic over the info type so one helper covers MBTiles, GeoPackage and ZXY; it expects the
     * store to hold exactly one tileset, named tilesetName.
     */
    private static <T extends TileSourceInfo> void assertServesPyramid(T info, String tilesetName) throws Exception {
        TileSource<T> source = new TileSource<>();
        assertTrue(source.connect(info));
        try {
            Tileset<?, ?>[] tilesets = source.getTilesets();
            assertEquals(1, tilesets.length);
            assertEquals(tilesetName, tilesets[0].getMetaData().mapName);
            // A tileset of any other type fails this cast with ClassCastException.
            ImageTileset tileset = (ImageTileset) source.getTileset(tilesetName);
            assertEquals(2, tileset.getMetaData().resolutions.length);
            // level 1, column 1, row 0 (the top right quarter of the world)
            ImageTileInfo tile = tileset.get(new Tile(1, 0, MBTilesUtil.getResolution(1), null));
            // For MBTiles this passes only if the provider turns the bottom-origin tile_row back
            // into row 0 at the top.
            assertArrayEquals(TileFiles.png(1, 1, 0), tile.tileData);
            assertArrayEquals(TileFiles.png(0, 0, 0), tileset.get(new Tile(0, 0, MBTilesUtil.getResolution(0), null)).tileData);
            // Column 2 lies outside level 1's two columns, so no tile exists there.
            assertFalse(tileset.exists(new Tile(2, 0, MBTilesUtil.getResolution(1), null)));
        } finally {
            source.disConnect();
        }
    }

    @Test
    public void mbtilesFile() throws Exception {
        File file = TileFiles.mbtiles(folder.newFile("world.mbtiles"), "world");
        assertServesPyramid(new SMTilesTileSourceInfo(file.getAbsolutePath()), "world");
    }

    @Test
    public void geoPackage() throws Exception {
        File file = TileFiles.geoPackage(folder.newFile("tiles.gpkg"), "world_tiles");
        assertServesPyramid(new GeoPackageTileSourceInfo(file.getAbsolutePath()), "world_tiles");
    }

    @Test
    public void zxyFolder() throws Exception {
        File zxy = TileFiles.zxy(new File(folder.newFolder("zxy"), "streets"));
        // The info points at the zxy folder, and the tileset name expected is that of its streets
        // subfolder.
        assertServesPyramid(new ZXYTileSourceInfo(zxy.getParent()), "streets");
    }

    @Test
    public void missingSourceDoesNotConnect() {
        TileSource<GeoPackageTileSourceInfo> source = new TileSource<>();
        // Nothing exists at this path, so connect must return false and leave the source
        // unconnected, with nothing to disconnect.
        assertFalse(source.connect(new GeoPackageTileSourceInfo(new File(folder.getRoot(), "none.gpkg").getAbsolutePath())));
        assertFalse(source.isConnected());
    }

    @Test
    public void queryForUnknownMapIsEmpty() throws Exception {
        File file = TileFiles.mbtiles(folder.newFile("world.mbtiles"), "world");
        TileSource<SMTilesTileSourceInfo> source = new TileSource<>();
        assertTrue(source.connect(new SMTilesTileSourceInfo(file.getAbsolutePath())));
        try {
            TilesetQueryParameter parameter = new TilesetQueryParameter();
            parameter.mapName = "streets";
            // A map the store does not hold gives an empty array, not null, since length is read
            // directly.
            assertEquals(0, source.getTilesets(parameter).length);
        } finally {
            source.disConnect();
        }
    }
}

/*
 * A Realspace cache config is written into a temporary folder and opened with
 * LocalCacheImageTileset, then checked for the resolutions derived from its metadata and for
 * finding a tile file placed by hand. Each test builds its own cache through cache(), so the
 * temporary folder, reset per test by the TemporaryFolder rule, is the only state.
 */
package com.torrerio.services.tilesource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Realspace image cache on local disk: the config that RealspaceImageMetaData writes is read back by
 * LocalCacheImageTileset, and tiles are found in the level/row/column folders under it.
 */
public class RealspaceImageTilesetBaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 2-level cache whose level-0 tile spans 180 by 90 degrees in 256-pixel cells. */
    private LocalCacheImageTileset cache() throws Exception {
        RealspaceImageMetaData metaData = new RealspaceImageMetaData();
        metaData.tileRuleVersion = "1.0";
        metaData.cacheName = "earth";
        metaData.fileExtentName = "png";
        metaData.cellWidth = 256;
        metaData.cellHeight = 256;
        metaData.bounds = new Rectangle2D(-180, -90, 180, 90);
        metaData.level0Width = 180;
        metaData.level0Height = 90;
        metaData.levels = new int[] {0, 1};
        File config = new File(folder.getRoot(), "earth.sci3d");
        FileUtils.writeStringToFile(config, metaData.toConfigFile(), StandardCharsets.UTF_8);
        // The config path is handed over with forward slashes on every platform.
        return new LocalCacheImageTileset(config.getAbsolutePath().replace(File.separatorChar, '/'));
    }

    @Test
    public void resolutionsComeFromLevel0Width() throws Exception {
        RealspaceImageMetaData metaData = cache().getMetaData();
        assertEquals(180, metaData.level0Width, 0);
        // Level-0 resolution is level0Width over cellWidth, 180 / 256 = 0.703125 degrees per
        // pixel; level 1 halves it to 90 / 256 = 0.3515625.
        assertEquals(180.0 / 256, metaData.resolutions[0], 1e-12);
        assertEquals(90.0 / 256, metaData.resolutions[1], 1e-12);
    }

    @Test(timeout = 5000)
    public void tileCoarserThanLevel0IsReadFromLevel0() throws Exception {
        LocalCacheImageTileset tileset = cache();
        byte[] data = {1, 2, 3};
        // The file goes where the tileset is expected to look for the first tile of level 0, under
        // the folder holding the config.
        FileUtils.writeByteArrayToFile(new File(folder.getRoot(), "0/0000/0000/0000_0000_0000.png"), data);
        // Doubling level 0's scale denominator asks for a scale coarser than the coarsest level;
        // the assertion expects the level-0 tile back rather than no data, and the timeout fails
        // the test if that lookup does not finish.
        double scaleDenominator = tileset.getMetaData().scaleDenominators[0] * 2;
        assertArrayEquals(data, tileset.get(new Tile(0, 0, 0, scaleDenominator, null)).tileData);
    }
}

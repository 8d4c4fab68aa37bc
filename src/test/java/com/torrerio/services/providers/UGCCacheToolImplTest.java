/*
 * Checks that clearCache deletes the file that computeFileName named for one tile, with the cache
 * root in a temporary folder and null as the second constructor argument. Only the tool's path
 * naming and deletion run; the tile holds a single byte.
 */
package com.torrerio.services.providers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UGCCacheToolImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void clearCacheDeletesTheFolderTheTileWasNamedInto() throws Exception {
        UGCCacheToolImpl tool = new UGCCacheToolImpl(folder.getRoot().getPath(), null);
        // 8.5 tiles across each way: the partial ninth tile counts when names are computed.
        Rectangle2D indexBounds = new Rectangle2D(0, 0, 2176, 2176);
        File tile = new File(tool.computeFileName("m", "h", "png", indexBounds, new Rectangle2D(1536, 1920, 1792, 2176), 256, 0.001));
        tile.getParentFile().mkdirs();
        Files.write(tile.toPath(), new byte[]{1});
        assertTrue(tile.exists());

        // The clear rectangle runs to x=3000, past the 2176-wide index bounds, yet it still covers
        // the tile at 1536 to 1792.
        tool.clearCache("m", 256, 0.001, new Rectangle2D(1536, 1920, 3000, 2176), indexBounds);

        assertFalse(tile.exists());
    }
}

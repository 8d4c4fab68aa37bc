package com.torrerio.imageservice.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Rectangle2D;

import org.junit.Test;

/**
 * The tile rules of the image service: the global bounds of a coordinate system and the tile level,
 * row and column that show a whole collection.
 */
public class ImageServiceRestUtilTest {

    @Test
    public void viewEntireFindsTheFirstLevelWhoseTileFitsInsideTheExtent() {
        Rectangle2D global = ImageServiceRestUtil.getGlobalBounds(4326);
        assertEquals(-180, global.getLeft(), 0);
        assertEquals(90, global.getTop(), 0);

        // 100 x 50 degrees: level 2 gives 90-degree tiles (too high), level 3 gives 45-degree tiles.
        int[] params = ImageServiceRestUtil.getViewEntireParams(new Rectangle2D(-170, -10, -70, 40), global, 4326);
        assertArrayEquals(new int[]{3, 2, 1}, params);
    }

    @Test
    public void noExtentGivesNoTileAndGeographicWidthIsInDegrees() {
        assertEquals(0, ImageServiceRestUtil.getViewEntireParams(null, ImageServiceRestUtil.getGlobalBounds(4326), 4326).length);
        assertEquals(360, ImageServiceRestUtil.getGlobalWidth(4326), 0);
    }
}

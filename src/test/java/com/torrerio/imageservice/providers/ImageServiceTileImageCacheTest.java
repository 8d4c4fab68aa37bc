/*
 * Checks that the tile cache can encode a tile as PNG8 and as JPG_PNG. It reaches the private
 * static encodeImage of the nested ComputeCacheAndUpdateTask by reflection and decodes each byte
 * array with ImageIO to show it forms a readable image.
 */
package com.torrerio.imageservice.providers;

import static org.junit.Assert.assertNotNull;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.OutputFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageServiceTileImageCacheTest {

    @Test
    public void png8AndJpgPngTilesAreEncodedForTheCache() throws Exception {
        Method encode = Class.forName(ImageServiceTileImageCache.class.getName() + "$ComputeCacheAndUpdateTask")
                .getDeclaredMethod("encodeImage", BufferedImage.class, ImageOutputOption.class);
        encode.setAccessible(true);
        for (OutputFormat format : new OutputFormat[]{OutputFormat.PNG8, OutputFormat.JPG_PNG}) {
            ImageOutputOption option = new ImageOutputOption();
            option.format = format;
            // invoke receives null as its target because encodeImage is static; a blank 4x4 ARGB
            // tile is enough to exercise each format.
            byte[] bytes = (byte[]) encode.invoke(null, new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), option);
            assertNotNull(format.name(), ImageIO.read(new ByteArrayInputStream(bytes)));
        }
    }
}

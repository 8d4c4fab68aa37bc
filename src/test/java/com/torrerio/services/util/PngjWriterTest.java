/*
 * A 4 by 2 TYPE_INT_ARGB image goes through PngjWriter and is read back with ImageIO; both rows
 * must keep their exact ARGB values.
 */
package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngjWriterTest {

    @Test
    public void anOpaqueIntArgbImageStaysOpaque() throws Exception {
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 4; x++) {
            // Row 0 has alpha 0xFF and row 1 alpha 0x80, so opaque and partly transparent pixels
            // are both checked.
            image.setRGB(x, 0, 0xFFFF8000);
            image.setRGB(x, 1, 0x80336699);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        PngjWriter.write(image, png);

        BufferedImage read = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        // Column 2 stands for its row, since every pixel of a row is set alike.
        assertEquals(0xFFFF8000, read.getRGB(2, 0));
        assertEquals(0x80336699, read.getRGB(2, 1));
    }
}

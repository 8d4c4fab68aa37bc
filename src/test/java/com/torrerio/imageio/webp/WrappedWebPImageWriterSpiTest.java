/*
 * Checks that WrappedWebPImageWriterSpi is registered with ImageIO and that an image written
 * through it losslessly reads back with its exact colours. The test picks the writer whose
 * originating provider is that class. It paints an 8x6 image red on the left half and blue on the
 * right. It then writes the image to a temporary file with explicit lossless compression and
 * decodes it again with ImageIO.read.
 */
package com.torrerio.imageio.webp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.luciad.imageio.webp.WebPWriteParam;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WrappedWebPImageWriterSpiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesWebPThroughImageIOAndReadsItBack() throws Exception {
        ImageWriter writer = null;
        // Every webp writer is scanned, not only the first, because other providers may claim the
        // same format; if several match, the last one is kept.
        for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("webp"); it.hasNext(); ) {
            ImageWriter candidate = it.next();
            if (candidate.getOriginatingProvider() instanceof WrappedWebPImageWriterSpi) {
                writer = candidate;
            }
        }
        assertNotNull("WrappedWebPImageWriterSpi is registered with ImageIO", writer);

        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                image.setRGB(x, y, x < 4 ? 0xff0000 : 0x0000ff);
            }
        }
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // The compression type can only be set after MODE_EXPLICIT, since ImageWriteParam throws
        // IllegalStateException otherwise; the lossless type is picked by its index in the
        // writer's type list.
        param.setCompressionType(param.getCompressionTypes()[WebPWriteParam.LOSSLESS_COMPRESSION]);
        File file = tmp.newFile("image.webp");
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            // dispose runs even when the write throws, so the writer is released either way.
            writer.dispose();
        }

        BufferedImage read = ImageIO.read(file);
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        assertEquals(6, read.getHeight());
        // getRGB returns ARGB, so the alpha byte is masked off; pixel (1,1) lies in the red half
        // (x < 4) and (6,4) in the blue half.
        assertEquals(0xff0000, read.getRGB(1, 1) & 0xffffff);
        assertEquals(0x0000ff, read.getRGB(6, 4) & 0xffffff);
    }
}

/*
 * Encodes a rendered image as PNG, using the PNGJ library on a fast path and falling back to
 * ImageIO. Indexed-colour images go straight to ImageIO. For other images, getImageInfo derives
 * the PNG header settings and the pixels are copied row by row, either through a byte-based line
 * set or by unpacking the int raster directly. Any runtime failure on the fast path, including an
 * image that is not a BufferedImage, switches to ImageIO writing to the same stream.
 */
package com.torrerio.services.util;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.slf4j.cal10n.LocLogger;

public class PngjWriter {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static LocLogger logger = LogUtil.getLocLogger(PngjWriter.class, resourceManager);

    /**
     * 复制BufferedImage.
     *
     * @param img 输入待拷贝图片
     * @return 拷贝后的BufferedImage.
     */
    private static BufferedImage copyImage(BufferedImage img) {
        ColorModel cm = img.getColorModel();
        WritableRaster raster = img.copyData(img.getRaster().createCompatibleWritableRaster());
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }

    /**
     * 对BufferedImage进行PNGJ压缩
     *
     * @param img_ BufferedImage图片
     * @param out  输出目标
     */
    public static void write(RenderedImage img_, OutputStream out) throws Exception {
        try {
            // A RenderedImage that is not a BufferedImage throws ClassCastException here, which
            // the catch below turns into the ImageIO fallback.
            BufferedImage img = (BufferedImage) img_;
            if (BufferedImage.TYPE_BYTE_INDEXED == img.getType()) {
                ImageIO.write(img_, "PNG", out);
                return;
            }

            ImageInfo imgInfo = getImageInfo(img);
            PngWriter pngw = new PngWriter(out, imgInfo);
            // Compression level 1 with no row filtering trades file size for encoding speed.
            pngw.setCompLevel(1);
            pngw.setFilterType(FilterType.FILTER_NONE);
            DataBuffer db = img.getRaster().getDataBuffer();
            // Byte-backed rasters go through the line set. Any other buffer is cast to
            // DataBufferInt, and a buffer of a different type ends in ClassCastException and the
            // fallback.
            if (DataBuffer.TYPE_BYTE == db.getDataType()) {
                pngw.writeRows(new ImageLineSetARGBbiCorrected(img, imgInfo));
            } else {
                DataBufferInt db2 = (DataBufferInt) db;
                // The unpacking loop reads only bank 0. This IOException is not a
                // RuntimeException, so it reaches the caller instead of the fallback.
                if (db2.getNumBanks() != 1) {
                    logger.warn("invalid number of banks (" + db.getNumBanks() + "), must be 1");
                    throw new IOException("invalid number of banks (" + db.getNumBanks() + "), must be 1");
                }

                SinglePixelPackedSampleModel sm = (SinglePixelPackedSampleModel) img.getSampleModel();
                ImageLineInt ili = new ImageLineInt(imgInfo);
                int[] dbuf = db2.getData();
                for (int row = 0; row < imgInfo.rows; row++) {
                    // Position of the row's first packed pixel in the array (row times the model's
                    // scanline stride); the inner loop then reads cols consecutive ints.
                    int j = sm.getOffset(0, row);
                    for (int i = 0; i < imgInfo.cols; i++) {
                        if (imgInfo.alpha) {
                            // Each int is one packed pixel, which the helper splits into 8-bit
                            // channels; alpha is kept only when the header has it.
                            ImageLineHelper.setPixelRGBA8(ili, i, dbuf[j++]);
                        } else {
                            ImageLineHelper.setPixelRGB8(ili, i, dbuf[j++]);
                        }
                    }
                    pngw.writeRow(ili, row);
                }
            }
            // Writes the closing chunks of the PNG; without this the stream holds an incomplete
            // image.
            pngw.end();
        } catch (RuntimeException e) {
            ImageIO.write(img_, "PNG", out);
        }
    }

    /**
     * Builds an 8-bit PNG header. It uses a palette when the colour model is indexed, grayscale
     * when a non-palette model has fewer than three colour components, and alpha only for
     * non-palette models that have it. For example, a TYPE_INT_ARGB image has three colour
     * components plus alpha, so it gets an RGBA header.
     */
    public static ImageInfo getImageInfo(BufferedImage img) {
        ColorModel cm = img.getColorModel();
        boolean palete = cm instanceof IndexColorModel;
        int nchannels = cm.getNumColorComponents();
        boolean grayscale = !palete && nchannels < 3;
        boolean alpha = !palete && cm.hasAlpha();
        return new ImageInfo(img.getWidth(), img.getHeight(), 8, alpha,
                grayscale, palete);

    }
}

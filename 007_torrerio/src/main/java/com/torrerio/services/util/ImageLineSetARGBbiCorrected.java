/*
 * Feeds PNG rows to the PNGJ writer from a BufferedImage raster, refilling one reused byte line in
 * PNG channel order each time a row is requested.
 */
package com.torrerio.services.util;

import ar.com.hjg.pngj.IImageLineSet;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineByte;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * 以字节存储像素的 BufferedImage（如 TYPE_4BYTE_ABGR、TYPE_3BYTE_BGR）作为 PNGJ 的行集合：
 * 每行按 PNG 的通道顺序（R、G、B[、A]）取出像素，而不是按图像在内存中的字节顺序。
 */
class ImageLineSetARGBbiCorrected implements IImageLineSet<ImageLineByte> {

    private final Raster raster;

    private final ImageInfo imgInfo;

    private final ImageLineByte line;

    private final int[] samples;

    ImageLineSetARGBbiCorrected(BufferedImage image, ImageInfo imgInfo) {
        this.raster = image.getRaster();
        this.imgInfo = imgInfo;
        this.line = new ImageLineByte(imgInfo);
        this.samples = new int[imgInfo.cols * raster.getNumBands()];
    }

    @Override
    public ImageLineByte getImageLine(int n) {
        int bands = raster.getNumBands();
        int channels = imgInfo.channels;
        // Raster.getPixels returns samples in band order, which for byte images such as
        // TYPE_4BYTE_ABGR is R, G, B, A whatever the byte layout.
        raster.getPixels(raster.getMinX(), raster.getMinY() + n, imgInfo.cols, 1, samples);
        byte[] scanline = line.getScanline();
        for (int col = 0; col < imgInfo.cols; col++) {
            for (int c = 0; c < channels; c++) {
                // Channels the raster lacks are filled with 255, so a 3-band image written with 4
                // channels comes out opaque.
                int sample = c < bands ? samples[col * bands + c] : 255;
                scanline[col * channels + c] = (byte) sample;
            }
        }
        return line;
    }

    @Override
    public boolean hasImageLine(int n) {
        return n >= 0 && n < imgInfo.rows;
    }

    @Override
    public int size() {
        // There is only one line object and each request overwrites it, so the caller must use a
        // row before asking for the next one.
        return 1;
    }
}

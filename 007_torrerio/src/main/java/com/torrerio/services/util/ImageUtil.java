/*
 * Creates images filled with one color and tests whether an image holds only one color.
 */
package com.torrerio.services.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 纯色图片的生成与判断。
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * @param hasAlpha 为 true 时生成带透明通道（ARGB）的图片，否则为 RGB 图片。
     */
    public static BufferedImage getPureColorImage(int width, int height, Color color, boolean hasAlpha) {
        BufferedImage image = new BufferedImage(width, height,
                hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        try {
            // The Src composite stores the color's alpha directly instead of blending it over the
            // image's initially transparent pixels, so a half-transparent color stays half
            // transparent.
            graphics.setComposite(java.awt.AlphaComposite.Src);
            graphics.setColor(color);
            graphics.fillRect(0, 0, width, height);
        } finally {
            graphics.dispose();
        }
        return image;
    }

    public static BufferedImage getPureColorNoAlphaImage(int width, int height, Color color) {
        return getPureColorImage(width, height, color, false);
    }

    /**
     * @return 图片的所有像素是否同一颜色（含透明度）。
     */
    public static boolean isPure(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // An image with no pixels is not treated as pure.
        if (width == 0 || height == 0) {
            return false;
        }
        int first = image.getRGB(0, 0);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            // One row buffer is reused for every row. Values are ARGB ints, so alpha counts in the
            // comparison, and the first mismatch ends the scan.
            image.getRGB(0, y, width, 1, row, 0, width);
            for (int rgb : row) {
                if (rgb != first) {
                    return false;
                }
            }
        }
        return true;
    }
}

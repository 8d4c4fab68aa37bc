/*
 * Turns an ARGB pixel array into an 8-bit indexed BufferedImage. process first counts each opaque
 * RGB value in a histogram. It then takes the palette either straight from those colors or from
 * medianCut, which repeatedly splits Box groups of colors and averages each group. Each
 * non-transparent pixel is mapped to its nearest palette entry by squared RGB distance, optionally
 * with error diffusion carried in two rolling rows of float errors. Pixels below the alpha
 * threshold get one extra palette slot, which the IndexColorModel marks as transparent.
 */
package com.torrerio.services.util;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 颜色量化：把 ARGB 图片压缩为至多 maxColors 种颜色的调色板（索引色）图片，供 GIF 等调色板格式输出。
 * 调色板以中位切分（median cut）求得；透明像素（alpha 小于 128）可映射到调色板中单独的透明色。
 */
public final class Quantize {

    /**
     * Alpha values 0 to 127 count as transparent and 128 to 255 as opaque.
     */
    private static final int ALPHA_THRESHOLD = 128;

    private Quantize() {
    }

    /**
     * 读出图片的全部 ARGB 像素，按行存入 pixels（长度须为 宽×高）并返回它。
     */
    public static int[] getPixels(BufferedImage image, int[] pixels) {
        // The array is filled row by row with a scan stride equal to the width, so pixel (x, y)
        // lands at y * width + x, which is the layout process reads.
        int width = image.getWidth();
        int height = image.getHeight();
        return image.getRGB(0, 0, width, height, pixels, 0, width);
    }

    /**
     * 量化图片。
     *
     * @param image 原图（决定宽高）
     * @param pixels 原图的 ARGB 像素，见 {@link #getPixels(BufferedImage, int[])}
     * @param maxColors 调色板最多的颜色数（2 到 256）
     * @param dither 是否以 Floyd-Steinberg 误差扩散抖动
     * @param transparent 是否保留透明：透明像素映射到调色板中的透明色
     * @param exact 不同颜色数不超过调色板容量时是否直接使用原色
     * @return 索引色图片
     */
    public static BufferedImage process(BufferedImage image, int[] pixels, int maxColors, boolean dither,
            boolean transparent, boolean exact) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Clamps the requested size into 2..256 so it fits an 8-bit index; for example, maxColors
        // 1 becomes 2 and 300 becomes 256.
        int paletteSize = Math.max(2, Math.min(256, maxColors));

        boolean hasTransparent = false;
        Map<Integer, Integer> histogram = new HashMap<>();
        for (int pixel : pixels) {
            // Transparent pixels are set aside only when the transparent flag is on; otherwise
            // they enter the histogram by their color like any other pixel.
            if (transparent && isTransparent(pixel)) {
                hasTransparent = true;
                continue;
            }
            // The alpha byte is masked off, so two pixels that differ only in alpha share one
            // histogram entry.
            histogram.merge(pixel & 0xFFFFFF, 1, Integer::sum);
        }
        // One slot is held back for the transparent color, so with 256 slots and transparent
        // pixels present, 255 are left for real colors.
        int colorSlots = hasTransparent ? paletteSize - 1 : paletteSize;

        List<Integer> palette;
        // When the distinct colors already fit, each one becomes a palette entry unchanged and no
        // averaging happens; the palette order follows the HashMap key set.
        if (exact && histogram.size() <= colorSlots) {
            palette = new ArrayList<>(histogram.keySet());
        } else {
            palette = medianCut(histogram, colorSlots);
        }
        // An empty histogram (no pixels, or all of them transparent) yields no colors, so black is
        // added to keep the color model and the nearest search non-empty.
        if (palette.isEmpty()) {
            palette.add(0);
        }

        int size = palette.size() + (hasTransparent ? 1 : 0);
        byte[] reds = new byte[size];
        byte[] greens = new byte[size];
        byte[] blues = new byte[size];
        for (int i = 0; i < palette.size(); i++) {
            int rgb = palette.get(i);
            reds[i] = (byte) (rgb >> 16);
            greens[i] = (byte) (rgb >> 8);
            blues[i] = (byte) rgb;
        }
        // The transparent entry is appended after the real colors and keeps zero RGB bytes; -1
        // tells IndexColorModel there is no transparent index.
        int transparentIndex = hasTransparent ? palette.size() : -1;
        IndexColorModel colorModel = new IndexColorModel(8, size, reds, greens, blues, transparentIndex);
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, colorModel);

        byte[] indexes = new byte[width * height];
        // Caches the nearest palette index per RGB value so recurring colors skip the palette
        // scan; with dithering, the key is the error-adjusted color.
        Map<Integer, Integer> nearestCache = new HashMap<>();
        // errors[0] holds the error pending for the current row and errors[1] the error for the
        // next row. Each row has width + 2 cells of three channels, and the extra cell at each end
        // lets diffusion reach x - 1 and x + 1 without bounds checks.
        float[][] errors = dither ? new float[2][(width + 2) * 3] : null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                if (hasTransparent && isTransparent(pixel)) {
                    indexes[y * width + x] = (byte) transparentIndex;
                    continue;
                }
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                if (dither) {
                    // Pixel x uses cell x + 1 because cell 0 is the left padding.
                    int e = (x + 1) * 3;
                    // The accumulated error can push a channel outside 0..255, so it is rounded
                    // and clamped before the lookup.
                    r = clamp(Math.round(r + errors[0][e]));
                    g = clamp(Math.round(g + errors[0][e + 1]));
                    b = clamp(Math.round(b + errors[0][e + 2]));
                }
                int rgb = (r << 16) | (g << 8) | b;
                int index = nearestCache.computeIfAbsent(rgb, c -> nearest(palette, c));
                indexes[y * width + x] = (byte) index;
                if (dither) {
                    // The error is the gap between the adjusted color and the chosen palette
                    // color; for example, red 200 mapped to 190 leaves 10 to pass on.
                    int chosen = palette.get(index);
                    diffuse(errors, x, r - ((chosen >> 16) & 0xFF), g - ((chosen >> 8) & 0xFF), b - (chosen & 0xFF));
                }
            }
            // At the end of a row, the next-row errors become current, and the old current array
            // is reused and cleared for the row after.
            if (dither) {
                float[] row = errors[0];
                errors[0] = errors[1];
                errors[1] = row;
                java.util.Arrays.fill(errors[1], 0f);
            }
        }
        result.getRaster().setDataElements(0, 0, width, height, indexes);
        return result;
    }

    private static boolean isTransparent(int argb) {
        // The unsigned shift reads the top byte as 0..255, so a fully opaque pixel gives 255
        // rather than a negative value.
        return (argb >>> 24) < ALPHA_THRESHOLD;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    private static void diffuse(float[][] errors, int x, int er, int eg, int eb) {
        int[] channel = {er, eg, eb};
        for (int c = 0; c < 3; c++) {
            // Floyd-Steinberg weights: 7/16 goes to the right pixel in this row, and 3/16, 5/16
            // and 1/16 go to the pixels below-left, below and below-right. The padded layout
            // places them at cells x + 2, x, x + 1 and x + 2.
            errors[0][(x + 2) * 3 + c] += channel[c] * 7 / 16f;
            errors[1][x * 3 + c] += channel[c] * 3 / 16f;
            errors[1][(x + 1) * 3 + c] += channel[c] * 5 / 16f;
            errors[1][(x + 2) * 3 + c] += channel[c] / 16f;
        }
    }

    /**
     * Linear scan for the smallest squared RGB distance; on a tie the lower index wins, because
     * only a strictly smaller distance replaces the best.
     */
    private static int nearest(List<Integer> palette, int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < palette.size(); i++) {
            int c = palette.get(i);
            int dr = r - ((c >> 16) & 0xFF);
            int dg = g - ((c >> 8) & 0xFF);
            int db = b - (c & 0xFF);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    /**
     * 中位切分：反复把像素最多、颜色范围最宽的颜色盒沿最宽的通道从像素数的中位处一分为二，
     * 最后以每个盒内按像素数加权的平均色为调色板颜色。
     */
    private static List<Integer> medianCut(Map<Integer, Integer> histogram, int maxColors) {
        List<Box> boxes = new ArrayList<>();
        if (!histogram.isEmpty()) {
            List<int[]> colors = new ArrayList<>();
            histogram.forEach((rgb, count) -> colors.add(new int[]{(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, count}));
            boxes.add(new Box(colors));
        }
        // Stops when the requested count is reached or no box has more than one color to split, so
        // the result may hold fewer than maxColors entries.
        while (boxes.size() < maxColors) {
            Box widest = null;
            for (Box box : boxes) {
                // Only the widest channel range decides which box is split; ties go to the earlier
                // box because the comparison is strict.
                if (box.colors.size() > 1 && (widest == null || box.range() > widest.range())) {
                    widest = box;
                }
            }
            if (widest == null) {
                break;
            }
            boxes.remove(widest);
            // Each pass replaces one box with two, so the count grows by exactly one per pass.
            boxes.addAll(widest.split());
        }
        List<Integer> palette = new ArrayList<>(boxes.size());
        for (Box box : boxes) {
            palette.add(box.average());
        }
        return palette;
    }

    private static final class Box {
        private final List<int[]> colors;

        Box(List<int[]> colors) {
            this.colors = colors;
        }

        private int widestChannel() {
            int channel = 0;
            int widestRange = -1;
            for (int c = 0; c < 3; c++) {
                int min = 255;
                int max = 0;
                for (int[] color : colors) {
                    min = Math.min(min, color[c]);
                    max = Math.max(max, color[c]);
                }
                if (max - min > widestRange) {
                    widestRange = max - min;
                    channel = c;
                }
            }
            return channel;
        }

        int range() {
            int c = widestChannel();
            int min = 255;
            int max = 0;
            for (int[] color : colors) {
                min = Math.min(min, color[c]);
                max = Math.max(max, color[c]);
            }
            return max - min;
        }

        List<Box> split() {
            int channel = widestChannel();
            // Sorting reorders this box's own list before it is cut into copied halves.
            colors.sort(Comparator.comparingInt(color -> color[channel]));
            long total = 0;
            for (int[] color : colors) {
                total += color[3];
            }
            long half = total / 2;
            long running = 0;
            // The cut is the first position where the running pixel count reaches half the total.
            // The loop stops before the last color, so both halves are non-empty. Example: counts
            // 5, 1, 1, 3 give total 10 and half 5, so the cut falls after the first color and
            // leaves boxes of 5 and 5 pixels.
            int cut = 1;
            for (int i = 0; i < colors.size() - 1; i++) {
                running += colors.get(i)[3];
                cut = i + 1;
                if (running >= half) {
                    break;
                }
            }
            List<Box> halves = new ArrayList<>(2);
            halves.add(new Box(new ArrayList<>(colors.subList(0, cut))));
            halves.add(new Box(new ArrayList<>(colors.subList(cut, colors.size()))));
            return halves;
        }

        int average() {
            long r = 0;
            long g = 0;
            long b = 0;
            long total = 0;
            for (int[] color : colors) {
                r += (long) color[0] * color[3];
                g += (long) color[1] * color[3];
                b += (long) color[2] * color[3];
                total += color[3];
            }
            // Every box is non-empty and every count is at least 1, so total is positive; the
            // channel sums are long because 255 times a large pixel count can exceed int.
            return (int) ((r / total) << 16 | (g / total) << 8 | (b / total));
        }
    }
}

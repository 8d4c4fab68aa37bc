/*
 * Computes Web Mercator levels of detail from a fixed level-0 resolution at 96 DPI.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.LODInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 比例尺级别（LOD）的计算。
 */
public final class LODUtils {

    /** Web 墨卡托第 0 级（256 像素的瓦片覆盖全球）每像素的米数。 */
    private static final double WEB_MERCATOR_LEVEL0_RESOLUTION = 2 * Math.PI * 6378137 / 256;

    /** 96 DPI 下每米的像素数。 */
    private static final double PIXELS_PER_METER = 96 / 0.0254;

    private LODUtils() {
    }

    /**
     * Web 墨卡托（EPSG:3857）从 fromLevel 到 toLevel（含）各级的分辨率与比例尺（96 DPI，比例尺为 1/分母）。
     */
    public static List<LODInfo> getWebMercatorLODs(int fromLevel, int toLevel) {
        List<LODInfo> lods = new ArrayList<>();
        for (int level = fromLevel; level <= toLevel; level++) {
            LODInfo lod = new LODInfo();
            // Level 0 is about 156543.03 metres per pixel and each level halves it; the list is
            // empty when fromLevel exceeds toLevel.
            lod.resolution = WEB_MERCATOR_LEVEL0_RESOLUTION / Math.pow(2, level);
            // Scale is 1 over (metres per pixel times pixels per metre), so level 0 gives about
            // 1/591657527.6.
            lod.scale = 1 / (lod.resolution * PIXELS_PER_METER);
            lods.add(lod);
        }
        return lods;
    }
}

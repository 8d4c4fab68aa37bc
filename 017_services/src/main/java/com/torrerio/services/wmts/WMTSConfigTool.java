/*
 * Helps write WMTS coordinates in the right axis order. isNeedToBeReversed decides whether a
 * coordinate system's EPSG code is in a comma-separated list of systems written y before x.
 * getTileBounds reads a tile matrix's top-left corner, swaps its two values for geographic or
 * listed systems, and then steps by tile size times resolution to reach one tile's extent.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import org.apache.commons.lang3.StringUtils;

/**
 * WMTS 配置相关的计算：坐标轴顺序与切片范围。
 */
public final class WMTSConfigTool {

    private WMTSConfigTool() {
    }

    /**
     * 坐标系的 EPSG 编码在逗号分隔的 epsgs 列表中时，范围与左上角按 y x 顺序输出。
     */
    public static boolean isNeedToBeReversed(PrjCoordSys prjCoordSys, String epsgs) {
        if (prjCoordSys == null || StringUtils.isBlank(epsgs)) {
            return false;
        }
        // Uses the EPSG code stored on the system when it is positive, otherwise asks the
        // conversion tool to derive one.
        int epsgCode = prjCoordSys.epsgCode > 0 ? prjCoordSys.epsgCode : PrjCoordSysConversionTool.getEpsgCode(prjCoordSys);
        for (String epsg : epsgs.split(",")) {
            // Accepts both bare and prefixed entries: "EPSG:4326" gives "4326", and " 3857 " has
            // no colon, so the trimmed entry is used. Entries that are not numeric are skipped and
            // never match.
            String code = StringUtils.substringAfterLast(epsg.trim(), ":");
            if (StringUtils.isEmpty(code)) {
                code = epsg.trim();
            }
            if (StringUtils.isNumeric(code) && Integer.parseInt(code) == epsgCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 由 TileMatrix 的左上角、分辨率与切片大小算出第 tileRow 行、第 tileCol 列切片的地理范围。
     * 地理坐标系及 epsgsBoundingBoxReversed 中的坐标系的左上角按 "y x" 书写。
     */
    public static Rectangle2D getTileBounds(TileMatrix tileMatrix, int tileRow, int tileCol, double resolution,
            PrjCoordSys prjCoordSys, String epsgsBoundingBoxReversed) {
        // The corner is two numbers separated by whitespace. Geographic systems and systems in the
        // reversed list write y first, so the two values are swapped before use.
        String[] corner = tileMatrix.topLeftCorner.trim().split("\\s+");
        double first = Double.parseDouble(corner[0]);
        double second = Double.parseDouble(corner[1]);
        double left = first;
        double top = second;
        if (prjCoordSys != null && (PrjCoordSysConversionTool.isGCS(prjCoordSys)
                || isNeedToBeReversed(prjCoordSys, epsgsBoundingBoxReversed))) {
            left = second;
            top = first;
        }
        // Example: tileWidth and tileHeight 256 with resolution 10 give a span of 2560 per tile.
        // For col 2 and row 1 the tile's left is left+5120 and its top is top-2560, because rows
        // count down from the top. The result is (left+5120, top-5120, left+7680, top-2560).
        double tileSpanX = tileMatrix.tileWidth * resolution;
        double tileSpanY = tileMatrix.tileHeight * resolution;
        double tileLeft = left + tileCol * tileSpanX;
        double tileTop = top - tileRow * tileSpanY;
        return new Rectangle2D(tileLeft, tileTop - tileSpanY, tileLeft + tileSpanX, tileTop);
    }
}

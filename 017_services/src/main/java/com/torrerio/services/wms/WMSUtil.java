/*
 * Provides static helpers for WMS bounds. correctSinglePointBound widens, in place, any rectangle
 * whose width or height is zero.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * WMS 的范围计算工具。
 */
final class WMSUtil {

    /** 单点范围向四周扩出的半宽。 */
    private static final double SINGLE_POINT_HALF_SPAN = 1.0E-4;

    private WMSUtil() {
    }

    /**
     * 只含一个点的图层范围宽或高为 0，客户端无法据此出图；把为 0 的方向向两侧各扩出一点。
     */
    static void correctSinglePointBound(Rectangle2D bounds) {
        // Null bounds, or bounds missing a corner, are left as they are.
        if (bounds == null || bounds.leftBottom == null || bounds.rightTop == null) {
            return;
        }
        // Example: a point at x=10 ends up spanning x from 9.9999 to 10.0001. When both width and
        // height are zero, both axes widen. The corners are replaced with new Point2D objects
        // rather than modified.
        if (bounds.leftBottom.x == bounds.rightTop.x) {
            bounds.leftBottom = new Point2D(bounds.leftBottom.x - SINGLE_POINT_HALF_SPAN, bounds.leftBottom.y);
            bounds.rightTop = new Point2D(bounds.rightTop.x + SINGLE_POINT_HALF_SPAN, bounds.rightTop.y);
        }
        if (bounds.leftBottom.y == bounds.rightTop.y) {
            bounds.leftBottom = new Point2D(bounds.leftBottom.x, bounds.leftBottom.y - SINGLE_POINT_HALF_SPAN);
            bounds.rightTop = new Point2D(bounds.rightTop.x, bounds.rightTop.y + SINGLE_POINT_HALF_SPAN);
        }
    }
}

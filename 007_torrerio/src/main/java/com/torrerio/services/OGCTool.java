/*
 * Static helpers that turn OGC request parameter text into geometry objects; the private
 * constructor prevents instances.
 */
package com.torrerio.services;

import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.StringUtils;

/**
 * OGC 请求参数的转换工具。
 */
public final class OGCTool {

    private OGCTool() {
    }

    /**
     * 把 OGC 的 BBOX 参数（minx,miny,maxx,maxy，其后可跟坐标系，如 "...,EPSG:4326"）转为矩形。
     *
     * @return 参数为空或不足四个数值时返回 null。
     * @throws NumberFormatException 前四项不是数值时。
     */
    public static Rectangle2D convertBBOX2Rectangle2D(String bbox) {
        if (StringUtils.isBlank(bbox)) {
            return null;
        }
        // Adjacent commas count as one, so "1,,2,3,4" yields four values. Items after the fourth
        // are ignored: "0,0,10,5,EPSG:4326" passes 0, 0, 10 and 5 in that order.
        String[] values = StringUtils.split(bbox, ',');
        if (values.length < 4) {
            return null;
        }
        return new Rectangle2D(Double.parseDouble(values[0].trim()), Double.parseDouble(values[1].trim()),
                Double.parseDouble(values[2].trim()), Double.parseDouble(values[3].trim()));
    }
}

package com.torrerio.iportal.geoutils.geojson.geom;

import java.io.IOException;

/**
 * GeometryJSONConvertorImpl returns null for blank input or when no geometry is read.
 */
public interface GeometryJSONConvertor {
    /**
     * geojson 转 wkt
     *
     * @param geojson geojson 字符串
     * @return geojson 对应的 wkt
     *
     * @throws IOException IO 异常
     */
    String toWkt(String geojson) throws IOException;
}

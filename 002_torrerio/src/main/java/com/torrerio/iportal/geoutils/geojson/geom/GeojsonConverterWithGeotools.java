package com.torrerio.iportal.geoutils.geojson.geom;

import java.util.Map;

/**
 * In GeojsonConverterWithGeotoolsImpl, startLine is inclusive and endLine exclusive, counting
 * features from 0.
 */
public interface GeojsonConverterWithGeotools {
    /**
     * 解析 geojson，生成字段名称和记录列表
     *
     * @param geojson geojson 字符串
     * @param startLine 开始解析的行号
     * @param endLine 结束解析的行号
     *
     * @return Map 结果集
     */
    Map<String, Object> resolveGeojson(String geojson, int startLine, int endLine);
}

package com.torrerio.iportal.common.function;

import java.util.Map;

/**
 * @Description: 公共函数接口，用于解析GeoJson
 */
@FunctionalInterface
public interface ResolveGeojsonWithGeotools {
    /**
     * 解析geojson数据
     *
     * @param encodeGeojson geojson数据
     * @param startLine     读取开始行数
     * @param endLine       读取结束行数
     * @return 解析后的geojson内容
     */
    Map<String, Object> apply(String encodeGeojson, int startLine, int endLine);
}

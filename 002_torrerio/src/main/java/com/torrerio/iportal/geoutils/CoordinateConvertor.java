package com.torrerio.iportal.geoutils;

/**
 * convertGeojson follows the same parameter order as convertWkt, with GeoJSON text in and out
 * instead of WKT.
 */
public interface CoordinateConvertor {
    /**
     * 坐标转换
     *
     * @param sourceWkt        待转换的wkt
     * @param sourceWktProjCs  待转换的wkt的坐标系统
     * @param targetWktProjCs  转换后的wkt的坐标系统
     * @return 坐标转换后的wkt
     */
    String convertWkt(String sourceWkt, String sourceWktProjCs, String targetWktProjCs);
    String convertGeojson(String sourceGeojson, String sourceGeojsonProjCs, String targetGeojsonProjCs);
}

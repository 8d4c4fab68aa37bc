package com.torrerio.iportal.geoutils.geojson.geom;

import java.io.File;
import java.io.IOException;

/**
 * ShapefileConvertorWithGeotoolsImpl treats a blank encoding as UTF-8 and returns null when no
 * data store is found.
 */
public interface ShapefileConvertorWithGeotools {
    /**
     * 解析 shapefile 为 geoJson 字符串
     *
     * @param shapefile 入参文件
     * @param encoding 字符集类型，如 uft-8
     *
     * @return 上传文件对应的 geoJson 字符串
     *
     * @throws IOException IO 相关异常
     */
    String parseSHP(File shapefile, String encoding) throws IOException;
}

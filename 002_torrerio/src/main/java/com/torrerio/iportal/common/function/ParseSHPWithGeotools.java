package com.torrerio.iportal.common.function;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 公共函数接口，将shp文件解析成GeoJson
 */
@FunctionalInterface
public interface ParseSHPWithGeotools {
    /**
     * 将shp文件解析成geojson内容
     *
     * @param shpFile      shp文件
     * @param fileEncoding 文件编码
     * @return 解析后的geojson内容
     * @throws IOException 转换出现异常
     */
    String parseSHP(File shpFile, String fileEncoding) throws IOException;
}

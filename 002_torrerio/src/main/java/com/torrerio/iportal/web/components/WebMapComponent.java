package com.torrerio.iportal.web.components;

import java.util.function.Function;

public interface WebMapComponent {
    String load(Integer mapId);

    /**
     *
     * @param mapId 地图id
     * @param mapString 地图字符串
     * @param visitCountFun 地图字符串的转换函数
     */
    void save(Integer mapId, String mapString, Function<String, String> visitCountFun);

    /**
     * Unlike save, this takes no visitCountFun to transform the map string.
     */
    void saveUnsafe(Integer mapId, String mapString);
}

package com.torrerio.services.tilesource;

import java.io.File;

/**
 * UGC使用到的瓦片集
 *
 */
public interface UGCTileset extends ImageTileset {

    /**
     * SCI 配置文件
     *
     * @return SCI 配置文件对象
     */
    File getSCIConfigFile();

    /**
     * INF 配置文件
     *
     * @return INF 配置文件对象
     */
    File getInfConfigFile();
}

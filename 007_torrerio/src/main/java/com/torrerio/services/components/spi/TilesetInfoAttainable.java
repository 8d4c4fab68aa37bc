/*
 * Returns the tileset infos that describe the tiles a named map uses.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.tilesource.TilesetInfo;

/**
 * 可以给出地图所用瓦片集信息的适配器实现此接口。
 */
public interface TilesetInfoAttainable {

    TilesetInfo[] getTilesetInfos(String mapName);
}

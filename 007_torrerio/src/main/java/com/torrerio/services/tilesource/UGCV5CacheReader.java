package com.torrerio.services.tilesource;

/**
 * Reads single tiles from a UGC V5 cache and returns each as image tile info.
 */
public interface UGCV5CacheReader {

    /**
     * 获取瓦片图片
     *
     * @param tile 给定的瓦片
     * @return 瓦片图片
     */
    ImageTileInfo getTile(Tile tile);
}

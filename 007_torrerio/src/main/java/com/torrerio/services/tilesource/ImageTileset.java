package com.torrerio.services.tilesource;

/**
 * 图片瓦片集。
 */
public interface ImageTileset extends Tileset<ImageMetaData, ImageTileInfo> {
}

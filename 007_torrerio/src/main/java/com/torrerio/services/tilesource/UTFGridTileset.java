package com.torrerio.services.tilesource;

/**
 * UTFGrid 瓦片集。
 */
public interface UTFGridTileset extends Tileset<UTFGridMetaData, UTFGridTileInfo> {
}

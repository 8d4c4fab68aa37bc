/*
 * Tileset contract for 3D Tiles that adds access to the raw configuration file and lookup of a
 * single tile by path code.
 */
package com.torrerio.services.tilesource;

public interface ThreeDTilesTileset extends Tileset<ThreeDTilesMetaData, TileInfo<?>> {

    byte[] getConfigFile();

    ThreeDTilesTileInfo getTile(String pathCode);
}

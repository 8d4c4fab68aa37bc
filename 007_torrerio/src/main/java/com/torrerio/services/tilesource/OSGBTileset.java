/*
 * Tileset over OSGB metadata whose getTile returns OSGB tile info for a tile group id.
 */
package com.torrerio.services.tilesource;

public interface OSGBTileset extends Tileset<OSGBMetaData, TileInfo<?>> {
    public OSGBTileInfo getTile(String tileGroupId);
}

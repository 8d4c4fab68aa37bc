/*
 * getTilesets returns tileset info for a tile type and tileset name, and getTile returns the data
 * for one tile parameter. An implementation must supply both.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.TilesetInfo;

import java.util.List;

public interface TilingProvider {

    public default List<String> getNames() {
        // Unless it is overridden, getNames throws UnsupportedOperationException with an empty
        // message.
        throw new java.lang.UnsupportedOperationException("");
    }
    
    public List<TilesetInfo> getTilesets(TileType tileType, String tilesetName);
    
    public TileData getTile(TileParameter param);
}

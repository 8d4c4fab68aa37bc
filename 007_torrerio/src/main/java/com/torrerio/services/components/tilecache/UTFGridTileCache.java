/*
 * A cache of UTFGrid tiles keyed by the grid parameter. It stores a result, looks up cached tile
 * info for the same parameter, clears a map's tiles within bounds or all of them, reports the
 * map's tilesets, and releases its resources with dispose.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;

/**
 * UTFGrid 瓦片缓存。
 *
 * @param <T> 缓存所用瓦片源信息的类型
 */
public interface UTFGridTileCache<T extends TileSourceInfo> {

	void cacheUTFGrid(UTFGridParameter gridParameter, UTFGridResult tileData);

	UTFGridTileInfo getUTFGridCache(UTFGridParameter gridParameter);

	void clear(String mapName, Rectangle2D bounds);

	void clearAll(String mapName);

	void dispose();

	TilesetInfo[] getUTFGridTilesetInfos(String mapName);
}

/*
 * Contract for caches of vector map tiles: callers check support for a tile type and store tiles
 * with cacheVector. They read tiles back with getVectorCache or getMetaData, keyed by the same
 * VectorTileParameter. They can also list tilesets per map, clear them by map and bounds, and
 * dispose the cache when done.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

public interface VectorTileCache<T extends TileSourceInfo> {
	public void clear(String mapName, Rectangle2D bounds) throws MapException;

	public void clearAll(String mapName) throws MapException;

	void dispose();

	/**
	 * 判断当前缓存是否支持相应的TileType
	 */
	public boolean support(TileType tileType);

	/**
	 * 缓存地图瓦片
	 */
	public void cacheVector(VectorTileParameter vectorTileParameter, VectorTileData vectorTile);

	/**
	 * 根据VectorTileParameter信息读取地图瓦片缓存。
	 */

	public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter);
	/**
	 * 获取地图对应的TilesetInfo数组。
	 */
	public TilesetInfo[] getVectorTilesetInfos(String mapName);

	/**
	 * Returns the metadata of the tileset that matches the parameter.
	 */
	public MetaData getMetaData(VectorTileParameter vectorTileParameter);
}

/*
 * Creates a vector tile cache bound to one tile source info.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public interface VectorTileCacheFactory<T extends TileSourceInfo> {
	public VectorTileCache<T> newInstance(T tileSourceInfo);
}

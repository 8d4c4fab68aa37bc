/*
 * Creates a UTFGrid tile cache bound to one tile source info.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public interface UTFGridTileCacheFactory<T extends TileSourceInfo> {
	public UTFGridTileCache<T> newInstance(T tileSourceInfo);
}

/*
 * Factory contract that produces an ImageTileCache bound to a given tile source description,
 * passing an initialized flag through.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public interface ImageTileCacheFactory<T extends TileSourceInfo> {
	/**
	 * 创建ImageTileCache的实例
	 * @param tileSourceInfo
	 * @param initialized
	 * @return
	 */
	public ImageTileCache<T> newInstance(T tileSourceInfo,boolean initialized);
}

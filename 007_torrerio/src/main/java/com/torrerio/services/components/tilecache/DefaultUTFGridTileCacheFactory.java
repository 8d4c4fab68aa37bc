/*
 * Creates and initializes a DefaultUTFGridTileCache for a non-null tile source info, throwing
 * IllegalArgumentException on null and returning null instead of the cache when init reports
 * failure.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public class DefaultUTFGridTileCacheFactory<T extends TileSourceInfo> implements UTFGridTileCacheFactory<T> {
    @Override
    public UTFGridTileCache<T> newInstance(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        UTFGridTileCache<T> result = null;
        DefaultUTFGridTileCache<T> tileCache = new DefaultUTFGridTileCache<T>();
        if (tileCache.init(tileSourceInfo)) {
            result = tileCache;
        }
        return result;
    }
}

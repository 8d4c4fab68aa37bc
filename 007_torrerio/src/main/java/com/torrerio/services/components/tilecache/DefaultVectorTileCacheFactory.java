/*
 * Picks the vector cache implementation from the tile source info: MongoDB infos get a
 * MongoDBMVTTileCache, every other info a DefaultVectorTileCache. A null info throws
 * IllegalArgumentException, and when init returns false the factory returns null instead of the
 * cache.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

public class DefaultVectorTileCacheFactory<T extends TileSourceInfo> implements VectorTileCacheFactory<T> {
    @Override
    public VectorTileCache<T> newInstance(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        VectorTileCache<T> result = null;
        boolean initSuccess = false;
        if (tileSourceInfo instanceof MongoDBTilesourceInfo) {
            MongoDBMVTTileCache<T> tileCache = new MongoDBMVTTileCache<T>();
            initSuccess = tileCache.init(tileSourceInfo);
            result = tileCache;
        } else {
            DefaultVectorTileCache<T> tileCache = new DefaultVectorTileCache<T>();
            initSuccess = tileCache.init(tileSourceInfo);
            result = tileCache;
        }
        return initSuccess ? result : null;
    }
}

/*
 * Creates a DefaultImageTileCache for a non-null tile source info, throwing
 * IllegalArgumentException on null; the init result is not checked, and the transform-disable flag
 * is set after init.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.tilesource.TileSourceInfo;

public class DefaultImageTileCacheFactory<T extends TileSourceInfo> implements ImageTileCacheFactory<T> {

    @Override
    public ImageTileCache<T> newInstance(T tileSourceInfo, boolean cacheResamplingDisabled) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }

        DefaultImageTileCache<T> tileCache = new DefaultImageTileCache<T>();
        tileCache.init(tileSourceInfo);
        tileCache.setTileCacheTransformDisabled(cacheResamplingDisabled);
        return tileCache;
    }

}

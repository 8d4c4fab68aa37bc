/*
 * Stores and reads UTFGrid tiles in a tile source, locating each tile from the grid request's view
 * bounds and its pixel width and height. cacheUTFGrid and getUTFGridCache both call insureInited
 * and resolve the tileset through createTileset, which builds metadata from the request alone;
 * writes create the tileset, reads do not. Unlike the image cache, neither checks isAvailable.
 * getUTFGridTilesetInfos lists the tilesets belonging to one map name, and dispose hands the tile
 * source back to the shared container.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认的UTFGrid切片处理类.
 * 
 */
public class DefaultUTFGridTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements UTFGridTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultUTFGridTileCache.class, resourceManager);

    @Override
    public void cacheUTFGrid(UTFGridParameter gridParameter, UTFGridResult tileData) {
        insureInited();
        UTFGridTileset tileset = createTileset(gridParameter, true);
        // The viewer rectangle is made from the requested grid size at origin 0,0, and the version
        // passed is null.
        Tile tile = tileset.getMetaData().tile(gridParameter.getViewBounds(), new Rectangle(0, 0, gridParameter.getWidth(), gridParameter.getHeight()), null);
        if (tile == null) {
            return;
        }

        try {
            // A failed put is swallowed, so the caller gets no signal that nothing was stored.
            tileset.put(new UTFGridTileInfo(tile, tileData));
        } catch (PutTileFailedException e) {
            return;
        }
    }

    @Override
    public UTFGridTileInfo getUTFGridCache(UTFGridParameter gridParameter) {
        insureInited();
        UTFGridTileset tileset = createTileset(gridParameter, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return new UTFGridTileInfo();
        }
        Tile tile = tileset.getMetaData().tile(gridParameter.getViewBounds(), new Rectangle(0, 0, gridParameter.getWidth(), gridParameter.getHeight()), null);
        // Tiles with a negative x or y index are treated like a missing tile and give an empty
        // UTFGridTileInfo.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile is null,cache unavailable! mapParameter.bounds:" + gridParameter.getBounds() +
                    ", MetaData.originalPoint:" + tileset.getMetaData().originalPoint +
                    ", MetaData.bounds" + tileset.getMetaData().bounds);
            return new UTFGridTileInfo();
        }
        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        return tileset.get(tile);
    }

    @Override
    public void clear(String mapName, Rectangle2D bounds) {
    }

    @Override
    public void clearAll(String mapName) {
    }

    @Override
    public void dispose() {
        if (tilesource != null) {
            // The tile source is removed from the shared container with this cache passed
            // alongside it.
            sourceContainer.remove(tilesource, this);
        }
    }

    @Override
    public TilesetInfo[] getUTFGridTilesetInfos(final String mapName) {
        insureInited();
        // Null comes back when the source reports no tilesets at all, but an empty array when none
        // of them belongs to the map.
        Tileset[] sets = tilesource.getTilesets();
        if (sets == null) {
            return null;
        }
        final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
        IterableUtil.iterate(sets, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset set) {
                MetaData metaData = set.getMetaData();
                List<TileVersion> versions = set.getVersions();
                // Only tilesets with MapMetaData whose mapName equals the requested name are kept;
                // the String comparison is case-sensitive.
                if (metaData != null && metaData instanceof MapMetaData && ((MapMetaData) metaData).mapName != null && ((MapMetaData) metaData).mapName.equals(mapName)) {
                    TilesetInfo info = new TilesetInfo(set.getName(), metaData, versions);
                    infos.add(info);
                }
                return false;
            }
        });
        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    private UTFGridTileset createTileset(UTFGridParameter parameter, boolean create) {
        // The metadata is derived from the grid request only, with no lookup of stored tilesets.
        UTFGridMetaData data = UTFGridMetaData.from(parameter);
        return (UTFGridTileset) tilesource.getTileset(data, create);
    }

}

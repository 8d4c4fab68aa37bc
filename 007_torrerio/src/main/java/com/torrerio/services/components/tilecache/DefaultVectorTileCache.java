/*
 * Stores and reads vector tiles for two tile types. Vector tiles go to the main tile source, while
 * MVTTile requests also use a companion MVT SQLite source; init opens it for SVTiles sources from
 * the same datastore type and output path. cacheVector, getVectorCache and getMetaData dispatch on
 * the request's tileType, and each tileset is resolved from metadata built out of the request,
 * with writes creating it and reads not. clear, clearAll, getVectorTilesetInfos and dispose act on
 * both sources. Most public entries call insureInited first, so init must have run.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MVTSQLiteTileSourceInfo;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认的矢量切片处理类.
 * 
 */
public class DefaultVectorTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements VectorTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultVectorTileCache.class, resourceManager);
    /**
     * Stays null unless init found an SVTiles source and the shared container could open the
     * matching MVT source.
     */
    protected TileSource<MVTSQLiteTileSourceInfo> mvtSQLiteTileSource;

    /**
     * 初始化缓存实例
     * @param info
     * @return
     */
    @Override
    public boolean init(T info) {
        boolean superResult = super.init(info);
        // The companion is opened only when the base init succeeded and the info is an
        // SVTilesTileSourceInfo whose type is SVTiles.
        if (superResult && info instanceof SVTilesTileSourceInfo && TileSourceType.SVTiles.equals(((SVTilesTileSourceInfo) info).getType())) {
            SVTilesTileSourceInfo svInfo = (SVTilesTileSourceInfo) info;
            MVTSQLiteTileSourceInfo mvtInfo = new MVTSQLiteTileSourceInfo();
            mvtInfo.setDatastoreType(svInfo.getDatastoreType());
            mvtInfo.setOutputPath(svInfo.getOutputPath());
            mvtInfo.type(TileSourceType.MVTSQLite);
            // The source is obtained from the shared container with this cache as holder, and
            // dispose removes it the same way. Failure to open it is only logged; init still
            // returns the base result, so an SVTiles cache can initialize without MVT support.
            TileSource mvtSource = sourceContainer.get(mvtInfo, this);
            if (mvtSource == null) {
                logger.debug("fail open tilesource " + mvtInfo.toString());
            } else {
                mvtSQLiteTileSource = mvtSource;
            }
        }
        return superResult;
    }

    @Override
    public void cacheVector(VectorTileParameter vectorTileParameter, VectorTileData tileData) {
        insureInited();
        // Vector requests are written only to the main source; MVTTile requests are written to the
        // main source and then, with the same data, to the MVT source; other types are ignored.
        if (TileType.Vector.equals(vectorTileParameter.tileType)) {
            cacheVectorTile(vectorTileParameter, tileData);
        } else if (TileType.MVTTile.equals(vectorTileParameter.tileType)) {
            cacheVectorTile(vectorTileParameter, tileData);// 缓存sv.zip
            cacheMvtTile(vectorTileParameter, tileData);// 缓存mvt
        } else {
            return;
        }
    }

    private void cacheVectorTile(VectorTileParameter vectorTileParameter, VectorTileData tileData) {
        VectorTileset tileset = createVectorTileset(vectorTileParameter, true);
        // Tiles are located from view bounds and viewer size with a null version.
        Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        if (tile == null) {
            return;
        }

        try {
            tileset.put(new VectorTileInfo(tile, tileData));
        } catch (PutTileFailedException e) {
            return;
        }
    }

    private void cacheMvtTile(VectorTileParameter vectorTileParameter, VectorTileData tileData) {
        // Without a companion source createMvtTileset returns null and the MVT write is skipped.
        Tileset mvtTileset = createMvtTileset(vectorTileParameter, true);
        if (mvtTileset == null) {
            return;
        }
        Tile mvtTile = mvtTileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        if (mvtTile == null) {
            return;
        }
        try {
            mvtTileset.put(new VectorTileInfo(mvtTile, tileData));
        } catch (PutTileFailedException e) {
            return;
        }
    }

    @Override
    public VectorTileInfo getVectorCache(VectorTileParameter vectorTileParameter) {
        insureInited();
        // Reads differ from writes: MVTTile requests read only from the MVT source, never from the
        // main one, and any other type returns null.
        if (TileType.Vector.equals(vectorTileParameter.tileType)) {
            return getVectorTileCache(vectorTileParameter);
        } else if (TileType.MVTTile.equals(vectorTileParameter.tileType)) {
            return getMvtSQLiteCache(vectorTileParameter);
        } else {
            return null;
        }
    }

    private VectorTileInfo getMvtSQLiteCache(VectorTileParameter vectorTileParameter) {
        VectorTileInfo result = new VectorTileInfo();
        Tileset tileset = createMvtTileset(vectorTileParameter, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return null;
        }
        Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        // A missing tileset or a tile with a negative index gives null here, rather than the empty
        // info object the image cache returns.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + vectorTileParameter.viewBounds +
                    ", MetaData.originalPoint:" + tileset.getMetaData().originalPoint);
            return null;
        }
        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        return (VectorTileInfo) tileset.get(tile);
    }

    private VectorTileInfo getVectorTileCache(VectorTileParameter vectorTileParameter) {
        VectorTileset tileset = createVectorTileset(vectorTileParameter, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return null;
        }
        Tile tile = tileset.getMetaData().tile(vectorTileParameter.viewBounds, vectorTileParameter.viewer, null);
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + vectorTileParameter.viewBounds +
                    ", MetaData.originalPoint:" + tileset.getMetaData().originalPoint);
            return null;
        }
        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        return tileset.get(tile);
    }

    @Override
    public void clear(String mapName, Rectangle2D bounds) {
        insureInited();
        if (!isAvailable()) {
            return;
        }
        TilesetInfo[] metaDatas = getTilesetInfos(mapName);
        // The companion source is cast through the raw type so that it fits the TileSource<T>
        // parameter of the base class's per-source lookup.
        TilesetInfo[] mvtMetaDatas = getTilesetInfos(mapName, (TileSource<T>) (TileSource) mvtSQLiteTileSource);
        // A null list from the main source ends the call before the MVT tilesets are reached, so
        // MVT clearing happens only after the main source listed its tilesets.
        if (metaDatas == null) {
            return;
        }
        for (TilesetInfo info : metaDatas) {
            // Each listed tileset is fetched with create=false and asked to clear the given
            // bounds.
            tilesource.getTileset(info.metaData, false).clear(bounds);
        }
        if (mvtMetaDatas != null) {
            for (TilesetInfo info : mvtMetaDatas) {
                mvtSQLiteTileSource.getTileset(info.metaData, false).clear(bounds);
            }
        }
    }

    @Override
    public void clearAll(String mapName) {
        insureInited();
        if (!isAvailable()) {
            return;
        }
        TilesetInfo[] metaDatas = getTilesetInfos(mapName);
        TilesetInfo[] mvtMetaDatas = getTilesetInfos(mapName, (TileSource<T>) (TileSource) mvtSQLiteTileSource);

        if (metaDatas == null) {
            return;
        }
        for (TilesetInfo info : metaDatas) {
            // Same order as clear, but deleteAll is called on each listed tileset.
            tilesource.getTileset(info.metaData, false).deleteAll();
        }
        if (mvtMetaDatas != null) {
            for (TilesetInfo info : mvtMetaDatas) {
                mvtSQLiteTileSource.getTileset(info.metaData, false).deleteAll();
            }
        }
    }

    @Override
    public void dispose() {
        // The main tile source and the companion MVT source are released from the shared container here.
        if (tilesource != null) {
            sourceContainer.remove(tilesource, this);
        }
        if (mvtSQLiteTileSource != null) {
            sourceContainer.remove(mvtSQLiteTileSource, this);
        }
    }

    @Override
    public TilesetInfo[] getVectorTilesetInfos(final String mapName) {
        insureInited();
        // The main source's tilesets come first, followed by the companion's; the result is never
        // null because collectTilesetInfos returns an empty list when a source has no tilesets.
        List<TilesetInfo> infos = collectTilesetInfos(mapName, tilesource);

        if (mvtSQLiteTileSource != null) {
            infos.addAll(collectTilesetInfos(mapName, mvtSQLiteTileSource));
        }
        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    /**
     * Tilesets are kept only when they have MapMetaData with exactly this map name.
     */
    private List<TilesetInfo> collectTilesetInfos(final String mapName, TileSource tSource) {
        Tileset[] sets = tSource.getTilesets();
        if (sets == null) {
            return new ArrayList<TilesetInfo>();
        }
        final ArrayList<TilesetInfo> infos = new ArrayList<TilesetInfo>();
        IterableUtil.iterate(sets, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset set) {
                MetaData metaData = set.getMetaData();
                List<TileVersion> versions = set.getVersions();
                if (metaData != null && metaData instanceof MapMetaData && ((MapMetaData) metaData).mapName != null && ((MapMetaData) metaData).mapName.equals(mapName)) {
                    TilesetInfo info = new TilesetInfo(set.getName(), metaData, versions);
                    infos.add(info);
                }
                return false;
            }
        });
        return infos;
    }

    private VectorTileset createVectorTileset(VectorTileParameter parameter, boolean create) {
        // The two tile types use different metadata classes, VectorMetaData here and
        // MVTTileMetaData for the companion, each resolved in its own source.
        VectorMetaData data = VectorMetaData.from(parameter);

        return (VectorTileset) tilesource.getTileset(data, create);
    }

    private Tileset createMvtTileset(VectorTileParameter parameter, boolean create) {
        if (mvtSQLiteTileSource == null) {
            return null;
        }
        MVTTileMetaData metaData = MVTTileMetaData.from(parameter);
        return mvtSQLiteTileSource.getTileset(metaData, create);
    }

    @Override
    public MetaData getMetaData(VectorTileParameter vectorTileParameter) {
        Tileset tileset = null;
        if (TileType.Vector.equals(vectorTileParameter.tileType)) {
            tileset = createVectorTileset(vectorTileParameter, false);
        } else if (TileType.MVTTile.equals(vectorTileParameter.tileType)) {
            tileset = createMvtTileset(vectorTileParameter, false);
        }
        return tileset != null ? tileset.getMetaData() : null;
    }

    @Override
    public boolean support(TileType tileType) {
        // Accepts exactly the two types that cacheVector and getVectorCache handle.
        if (TileType.Vector.equals(tileType) || TileType.MVTTile.equals(tileType)) {
            return true;
        }
        return false;
    }
}

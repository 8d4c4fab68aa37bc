/*
 * Stores and looks up rendered map images in a tile source, mapping each request's view bounds and
 * pixel size to one tile of a tileset. Both cacheImage and getImageCache first call insureInited
 * and return early when the cache is unavailable. They then resolve a tileset through
 * createTileset, which can replace the request's own metadata with that of a stored tileset of the
 * same map and coordinate system. Writes create the tileset when it is absent and record the
 * request's resolution afterwards; reads never create one. The transform flag is set by the
 * factory after init and is read on every later lookup.
 */
package com.torrerio.services.components.tilecache;

import com.google.common.collect.Lists;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认的图片切片处理类.
 * 
 */
public class DefaultImageTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements ImageTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultImageTileCache.class, resourceManager);

    /**
     * When false, createTileset tries to reuse the metadata of a stored tileset whose resolution
     * suits the request, instead of metadata built from the request alone.
     */
    private boolean tileCacheTransformDisabled;

    /**
     * 缓存指定的mapParameter和imagaData到缓存源中.
     * 
     * @param mapParam
     * @param imageData
     */
    @Override
    public void cacheImage(MapParameter mapParam, ImageOutputOption outputOption, byte[] imageData) {
        insureInited();
        if (!isAvailable()) {
            return;
        }
        // create=true asks the tile source to build the tileset when it does not exist yet.
        ImageTileset tileset = createTileset(mapParam, outputOption, true);
        Tile tile = tileset.getMetaData().tile(mapParam.viewBounds, mapParam.viewer, mapParam.tileversion);
        if (tile == null) {
            return;
        }
        try {
            tileset.put(new ImageTileInfo(tile, imageData));
            // The resolution is appended only after the put succeeded; a PutTileFailedException
            // skips it and the image is dropped without any error reaching the caller.
            appendResolution(tileset, mapParam);
        } catch (PutTileFailedException e) {
            return;
        }

    }

    /**
     * 按照mapParam的MapParameter来获取ImageTileset的imagedata。最后一个版本
     * 
     * @param mapParameter 按该地图参数获取对应的切图缓存,不可为null
     * @return 当缓存不可用时，返回null;当获取缓存中的图片时，返回ImageTileInfo对象
     *         当缓存中没有图片时，返回不带图片的ImageTileInfo对象
     * @throws MapException
     */
    @Override
    public ImageTileInfo getImageCache(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        insureInited();
        if (!isAvailable()) {
            return null;
        }
        ImageTileset tileset = createTileset(mapParameter, outputOption, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return new ImageTileInfo();
        }
        // The version must be settled before tile() below, which receives
        // mapParameter.tileversion. With no version given, the last entry of the tileset's version
        // list is chosen and written back into the caller's mapParameter; a null or empty list
        // leaves it null.
        if (mapParameter.tileversion == null) {
            // 如果用户没有配置版本信息
            List<TileVersion> versions = tileset.getVersions();
            if (versions != null && versions.size() > 0) {
                mapParameter.tileversion = versions.get(versions.size() - 1).name;// 取最后一个
            }
        }
        Tile tile = tileset.getMetaData().tile(mapParameter.viewBounds, mapParameter.viewer, mapParameter.tileversion);
        if (tile == null) {
            logger.debug("tile 为 null 缓存不可用! mapParameter.bounds:" + mapParameter.bounds +
                    ", MetaData.originalPoint:" + tileset.getMetaData().originalPoint +
                    ", MetaData.bounds" + tileset.getMetaData().bounds);
            // As with a missing tileset, a missing tile gives an ImageTileInfo without image,
            // which differs from the null returned when the cache is unavailable.
            return new ImageTileInfo();
        }

        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        try {
            return tileset.get(tile);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the tileset read is rethrown as MapException,
            // keeping the original as cause.
            throw new MapException(e.getMessage(), e);
        }
    }

    /**
     * Builds metadata from the request, optionally swaps it for stored metadata, then adjusts it
     * per tile source type; create is passed on to the tile source, and callers passing false
     * check the result for null.
     */
    private ImageTileset createTileset(MapParameter parameter, ImageOutputOption option, boolean create) {

        ImageMetaData data = ImageMetaData.from(parameter, option);

        if (!tileCacheTransformDisabled) {
            // rr is map units per pixel: a view 2000 units wide drawn on 500 pixels gives 4.0.
            double rr = parameter.viewBounds.width() / parameter.viewer.getWidth();
            ImageMetaData tempMetaData = getImageMetaData(parameter.name, parameter, rr);
            if (tempMetaData != null) {
                data = tempMetaData;
            }
        }

        // The type adjustments run after the optional swap, so they also apply to metadata taken
        // from a stored tileset; a null tilesourceInfo skips both.
        if (null != tilesourceInfo && TileSourceType.MongoDB.equals(tilesourceInfo.getType())) {
            data.mapParameter = null;// MongoDB瓦片源不带地图参数
        }

        if (null != tilesourceInfo && TileSourceType.UGCV5.equals(tilesourceInfo.getType())) {
            // UGCV5 sources wrap the metadata together with the storage type taken from their
            // source info.
            data = new UGCV5MetaData(data, ((UGCV5TileSourceInfo) tilesourceInfo).getStorageType());
        }
        return (ImageTileset) tilesource.getTileset(data, create);
    }

    @Override
    public ImageMetaData getImageMetaData(final String mapName, MapParameter mapParameter, double rr) {
        // The map's tilesets are scanned in order, and any whose coordinate system differs from
        // the request is skipped.
        TilesetInfo[] metaDatas = getTilesetInfos(mapName);
        if (metaDatas == null) {
            return null;
        }
        List<ImageMetaData> alleMetaDatas = Lists.newArrayList();
        for (int i = 0; i < metaDatas.length; i++) {
            TilesetInfo info = metaDatas[i];
            if (!isSameCoordSys(info, mapParameter)) {
                continue;
            }
            // A result other than -1 means TileTool found a resolution of this tileset matching
            // rr, and its metadata is returned at once; otherwise the tileset is kept as a
            // fallback, and the first one kept is returned when none matches. Null means the map
            // has no tilesets or none shares the coordinate system.
            double exactResolution =
                    TileTool.getAccurateResolution(info.metaData.resolutions, rr, 1.0, 2.0);
            if (exactResolution != -1) {
                return (ImageMetaData) info.metaData;
            }
            alleMetaDatas.add((ImageMetaData) info.metaData);
        }
        //找不到完全匹配的瓦片缓存，则取第一个缓存返回
        if (alleMetaDatas.size() > 0) {
            return alleMetaDatas.get(0);
        }
        return null;
    }

    /**
     * Projections match when equal, or when unequal but carrying the same EPSG code. A tileset
     * without a projection never matches, and any NullPointerException, for example from a request
     * without a projection, counts as a mismatch.
     */
    private boolean isSameCoordSys(TilesetInfo info, MapParameter mapParameter) {
        try {
            if (info.metaData.prjCoordSys == null) {
                return false;
            }
            if (info.metaData.prjCoordSys.equals(mapParameter.prjCoordSys)) {
                return true;
            } else {
                if (info.metaData.prjCoordSys.epsgCode != mapParameter.prjCoordSys.epsgCode) {
                    return false;
                }
            }
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public Point2D getCompatibleTileOrigin(MapParameter param, ImageOutputOption outputOption) {
        Point2D tilecacheOrigin = null;
        // Looks up without creating and, unlike the other lookups, without insureInited or an
        // availability check; the result is null when no tileset or metadata exists.
        ImageTileset tileset = createTileset(param, outputOption, false);
        if (tileset != null && tileset.getMetaData() != null) {
            tilecacheOrigin = tileset.getMetaData().originalPoint;
        }
        return tilecacheOrigin;
    }

    protected void appendResolution(ImageTileset tileset, MapParameter mapParameter) {
        // Registers the request's scale as 1/scale and its units-per-pixel resolution with the
        // tileset, together with the view bounds; a scale of 1/5000 is stored as 5000.
        tileset.append(new double[] { 1.0 / mapParameter.scale }, new double[] { mapParameter.viewBounds.width()
                / mapParameter.viewer.getWidth() }, mapParameter.viewBounds, null);
    }

    /**
     * Only createTileset reads this flag, so a change affects every later cache and lookup call.
     */
    protected void setTileCacheTransformDisabled(boolean cacheResamplingDisabled) {
        this.tileCacheTransformDisabled = cacheResamplingDisabled;
    }

}

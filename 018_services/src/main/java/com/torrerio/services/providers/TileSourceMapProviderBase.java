/*
 * Serves every tileset in one tile file as a tiled map, keyed by the map name in the tileset's
 * metadata. Subclasses supply the file path from the setting, the TileSourceInfo and the tile
 * type. tilesets() opens the file on first use and caches the name map, and every later lookup
 * goes through that cache. Map parameters, origin, resolutions and formats are read from tileset
 * metadata, and images are built by fetching each requested tile and drawing its bytes. dispose
 * either disconnects the TileSource that opened the file or closes each tileset, then drops the
 * cache so the next call reopens the file.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.components.spi.TilingProvider;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 以一个切片文件（经 {@link TileSource} 打开）为地图的分块地图 Provider 的公共部分：文件中每个切片集为一幅地图，
 * 以切片集的地图名为地图名。
 */
public abstract class TileSourceMapProviderBase extends TiledMapProviderBase implements TilingProvider {

    /**
     * Set only by the default openTilesets after a successful connect; it stays null when a
     * subclass opens tilesets another way, and dispose then closes the tilesets one at a time.
     */
    private TileSource<TileSourceInfo> tileSource;
    /**
     * Null until tilesets() first runs, and null again after dispose.
     */
    private Map<String, Tileset<?, ?>> tilesets;

    protected TileSourceMapProviderBase() {
    }

    protected TileSourceMapProviderBase(MapProviderSetting setting) {
        super(setting);
    }

    /**
     * 分块地图的许可由服务器启动服务时的平台许可检查覆盖，此处不另行检查。
     */
    @Override
    public void checkLicense() {
    }

    /**
     * 配置中切片文件的路径。
     */
    protected abstract String filePath(MapProviderSetting setting);

    /**
     * 打开该文件的切片源信息。
     */
    protected abstract TileSourceInfo tileSourceInfo(String filePath);

    /**
     * 文件中切片的类型（TilingProvider 列出切片集时用）。
     */
    protected abstract TileType tileType();

    @Override
    protected void checkSetting(MapProviderSetting setting) {
        // A null setting gives a null path, so it fails with "tile file not found: null" rather
        // than a NullPointerException; a directory path also fails because isFile is false for it.
        String filePath = setting == null ? null : filePath(setting);
        if (StringUtils.isBlank(filePath) || !new File(filePath).isFile()) {
            throw new IllegalArgumentException("tile file not found: " + filePath);
        }
    }

    /**
     * 切片源中的切片集，以地图名为键。
     */
    protected Map<String, Tileset<?, ?>> mapTilesets(Tileset<?, ?>[] all) {
        // LinkedHashMap keeps tilesets in file order; when two tilesets share a map name, the
        // later one replaces the earlier but keeps the earlier one's position.
        Map<String, Tileset<?, ?>> found = new LinkedHashMap<>();
        for (Tileset<?, ?> tileset : all) {
            found.put(tileset.getMetaData().mapName, tileset);
        }
        return found;
    }

    protected Map<String, Tileset<?, ?>> tilesets() {
        if (tilesets == null) {
            // The file is opened with the path from the current setting on the first call only;
            // later calls reuse the same map.
            tilesets = mapTilesets(openTilesets(filePath(getMapProviderSetting())));
        }
        return tilesets;
    }

    /**
     * 经 {@link TileSource} 打开切片文件，返回其中的切片集。
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Tileset<?, ?>[] openTilesets(String filePath) {
        TileSource source = new TileSource<>();
        // A false from connect becomes an IllegalStateException, and the source is stored only
        // afterwards, so dispose only disconnects a source that connected.
        if (!source.connect(tileSourceInfo(filePath))) {
            throw new IllegalStateException("cannot open tile source " + filePath);
        }
        tileSource = source;
        return source.getTilesets();
    }

    protected Tileset<?, ?> tileset(String mapName) {
        Tileset<?, ?> tileset = tilesets().get(mapName);
        // An unknown map name throws, so callers of tileset never receive null.
        if (tileset == null) {
            throw new IllegalArgumentException("map not found: " + mapName);
        }
        return tileset;
    }

    /**
     * 取地图 mapName 中位置与分辨率同 tile 的切片；没有时返回 null。
     */
    protected TileInfo<?> tile(String mapName, Tile tile) {
        // A null tile returns null before any lookup, so even an unknown map name does not throw
        // in that case.
        return tile == null ? null : tileset(mapName).get(tile);
    }

    @Override
    protected List<String> initSupportedMapNames() {
        // Returned as a new list, so changes by the caller do not touch the cached keys.
        return new ArrayList<>(tilesets().keySet());
    }

    /**
     * 每幅地图的默认参数取自其切片集的元数据，以一个与地图同名、范围同地图的图层代表整幅地图（WMS 等按图层请求地图）。
     */
    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        Map<String, MapParameter> result = new LinkedHashMap<>();
        for (Map.Entry<String, Tileset<?, ?>> entry : tilesets().entrySet()) {
            // Every tileset's metadata must be MapMetaData; any other kind causes a
            // ClassCastException here. The name is then overwritten with the map key and the dpi
            // is fixed at 96.
            MapParameter parameter = ((MapMetaData) entry.getValue().getMetaData()).toMapParameter();
            parameter.name = entry.getKey();
            parameter.dpi = 96;
            UGCMapLayer layer = new UGCMapLayer();
            layer.name = entry.getKey();
            layer.caption = entry.getKey();
            layer.type = LayerType.UGC;
            // The layer gets its own Rectangle2D, built from the map bounds, instead of sharing
            // the parameter's object.
            layer.bounds = new Rectangle2D(parameter.bounds);
            // The singleton list is wrapped in an ArrayList so the layers list can be changed
            // later.
            parameter.layers = new ArrayList<>(Collections.singletonList(layer));
            result.put(entry.getKey(), parameter);
        }
        return result;
    }

    @Override
    protected boolean cacheEnabled() {
        return false;
    }

    @Override
    protected boolean tileCacheReadOnly() {
        return true;
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        return new Point2D(tileset(mapName).getMetaData().originalPoint);
    }

    @Override
    public double[] getSupportResolutions(String mapName) {
        double[] resolutions = tileset(mapName).getMetaData().resolutions;
        // A null resolutions array becomes an empty one, and a non-null array is cloned so callers
        // cannot alter the metadata's array.
        return resolutions == null ? new double[0] : resolutions.clone();
    }

    /**
     * 图片切片集的切片格式。
     */
    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        MetaData metaData = tileset(mapName).getMetaData();
        // Metadata that is not ImageMetaData, or that has no tile format, yields an empty array.
        OutputFormat format = metaData instanceof ImageMetaData ? ((ImageMetaData) metaData).tileFormat : null;
        return format == null ? new OutputFormat[0] : new OutputFormat[]{format};
    }

    /**
     * 把图片切片拼入地图图片。
     */
    @Override
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileParameters) {
        for (TileImageParameter parameter : tileParameters) {
            // Each requested tile is looked up by x, y and resolution. Tiles that are absent, not
            // image tiles or empty are skipped, which leaves a gap in the drawn image.
            TileInfo<?> tileInfo = tile(parameter.mapName, new Tile(parameter.x, parameter.y, parameter.resolution, null));
            if (tileInfo instanceof ImageTileInfo && ArrayUtils.isNotEmpty(((ImageTileInfo) tileInfo).tileData)) {
                drawer.draw(parameter, ((ImageTileInfo) tileInfo).tileData);
            }
        }
        // Returns true whether or not any tile was drawn.
        return new AtomicBoolean(true);
    }

    /**
     * 视图范围所在的图片切片。
     */
    @Override
    public TileData getTile(TileParameter param) {
        // The tileset's metadata picks the tile that covers viewBounds for the viewer; no tile, a
        // non-image tile or empty data all give a null response.
        TileInfo<?> tileInfo = tile(param.name, tileset(param.name).getMetaData().tile(param.viewBounds, param.viewer, null));
        if (!(tileInfo instanceof ImageTileInfo) || ArrayUtils.isEmpty(((ImageTileInfo) tileInfo).tileData)) {
            return null;
        }
        TileData data = new TileData();
        data.data = ((ImageTileInfo) tileInfo).tileData;
        return data;
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String tilesetName) {
        // Any tile type other than the subclass's own throws; a name that matches no tileset gives
        // an empty list rather than an error.
        if (tileType != tileType()) {
            throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
        }
        List<TilesetInfo> result = new ArrayList<>();
        Tileset<?, ?> tileset = tilesets().get(tilesetName);
        if (tileset != null) {
            MetaData metaData = tileset.getMetaData();
            result.add(new TilesetInfo(tileset.getName(), metaData, tileset.getVersions()));
        }
        return result;
    }

    @Override
    public void dispose() {
        // A connected source is disconnected as a whole; otherwise any cached tilesets are closed
        // one by one.
        if (tileSource != null) {
            tileSource.disConnect();
        } else if (tilesets != null) {
            for (Tileset<?, ?> tileset : tilesets.values()) {
                tileset.close();
            }
        }
        tilesets = null;
    }
}

package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.components.spi.TilingProvider;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 以一个 MBTiles 或 SMTiles 文件（filePath）为地图的分块地图 Provider：文件中每个切片集为一幅地图，地图图片由切片拼成。
 */
public class SMTilesMapProvider extends TiledMapProviderBase implements TilingProvider {

    private TileSource<SMTilesTileSourceInfo> tileSource;
    private Map<String, ImageTileset> tilesets;

    public SMTilesMapProvider() {
    }

    public SMTilesMapProvider(SMTilesMapProviderSetting setting) {
        super(setting);
    }

    /**
     * 分块地图的许可由服务器启动服务时的平台许可检查覆盖，此处不另行检查。
     */
    @Override
    public void checkLicense() {
    }

    @Override
    protected void checkSetting(MapProviderSetting setting) {
        if (!(setting instanceof SMTilesMapProviderSetting)) {
            throw new IllegalArgumentException("SMTilesMapProviderSetting expected");
        }
        String filePath = ((SMTilesMapProviderSetting) setting).getFilePath();
        if (StringUtils.isBlank(filePath) || !new File(filePath).isFile()) {
            throw new IllegalArgumentException("tile file not found: " + filePath);
        }
    }

    private Map<String, ImageTileset> tilesets() {
        if (tilesets == null) {
            tilesets = new HashMap<>();
            String filePath = ((SMTilesMapProviderSetting) getMapProviderSetting()).getFilePath();
            tileSource = new TileSource<>();
            if (!tileSource.connect(new SMTilesTileSourceInfo(filePath))) {
                throw new IllegalStateException("cannot open tile file " + filePath);
            }
            for (Tileset<?, ?> tileset : tileSource.getTilesets()) {
                if (tileset instanceof ImageTileset) {
                    tilesets.put(tileset.getMetaData().mapName, (ImageTileset) tileset);
                }
            }
        }
        return tilesets;
    }

    private ImageTileset tileset(String mapName) {
        ImageTileset tileset = tilesets().get(mapName);
        if (tileset == null) {
            throw new IllegalArgumentException("map not found: " + mapName);
        }
        return tileset;
    }

    @Override
    protected List<String> initSupportedMapNames() {
        return new ArrayList<>(tilesets().keySet());
    }

    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        Map<String, MapParameter> result = new HashMap<>();
        for (Map.Entry<String, ImageTileset> entry : tilesets().entrySet()) {
            ImageMetaData metaData = entry.getValue().getMetaData();
            MapParameter parameter = metaData.toMapParameter();
            parameter.name = entry.getKey();
            parameter.dpi = 96;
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
    public OutputFormat[] getSupportImageFormat(String mapName) {
        OutputFormat format = tileset(mapName).getMetaData().tileFormat;
        return format == null ? new OutputFormat[0] : new OutputFormat[]{format};
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        return new Point2D(tileset(mapName).getMetaData().originalPoint);
    }

    @Override
    public double[] getSupportResolutions(String mapName) {
        double[] resolutions = tileset(mapName).getMetaData().resolutions;
        return resolutions == null ? new double[0] : resolutions.clone();
    }

    @Override
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileParameters) {
        for (TileImageParameter parameter : tileParameters) {
            ImageTileset tileset = tileset(parameter.mapName);
            ImageTileInfo tileInfo = tileset.get(new Tile(parameter.x, parameter.y, parameter.resolution, null));
            if (tileInfo != null && ArrayUtils.isNotEmpty(tileInfo.tileData)) {
                drawer.draw(parameter, tileInfo.tileData);
            }
        }
        return new AtomicBoolean(true);
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String tilesetName) {
        if (tileType != TileType.Image) {
            throw new UnsupportedOperationException("tileType " + tileType + " unsupport.");
        }
        List<TilesetInfo> result = new ArrayList<>();
        ImageTileset tileset = tilesets().get(tilesetName);
        if (tileset != null) {
            result.add(new TilesetInfo(tileset.getName(), tileset.getMetaData(), tileset.getVersions()));
        }
        return result;
    }

    @Override
    public TileData getTile(TileParameter param) {
        ImageTileset tileset = tileset(param.name);
        Tile tile = tileset.getMetaData().tile(param.viewBounds, param.viewer, null);
        if (tile == null) {
            return null;
        }
        ImageTileInfo tileInfo = tileset.get(tile);
        if (tileInfo == null || ArrayUtils.isEmpty(tileInfo.tileData)) {
            return null;
        }
        TileData data = new TileData();
        data.data = tileInfo.tileData;
        return data;
    }

    @Override
    public void dispose() {
        if (tileSource != null) {
            tileSource.disConnect();
        }
        tilesets = null;
    }
}

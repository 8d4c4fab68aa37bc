package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 以一个 MBTiles 或 SMTiles 文件（filePath）为地图的分块地图 Provider：文件中每个切片集为一幅地图，地图图片由切片拼成。
 */
public class SMTilesMapProvider extends TileSourceMapProviderBase {

    public SMTilesMapProvider() {
    }

    public SMTilesMapProvider(SMTilesMapProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        return ((SMTilesMapProviderSetting) setting).getFilePath();
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        return new SMTilesTileSourceInfo(filePath);
    }

    @Override
    protected TileType tileType() {
        return TileType.Image;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        OutputFormat format = ((ImageMetaData) tileset(mapName).getMetaData()).tileFormat;
        return format == null ? new OutputFormat[0] : new OutputFormat[]{format};
    }

    @Override
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileParameters) {
        for (TileImageParameter parameter : tileParameters) {
            ImageTileInfo tileInfo = (ImageTileInfo) tile(parameter.mapName, new Tile(parameter.x, parameter.y, parameter.resolution, null));
            if (tileInfo != null && ArrayUtils.isNotEmpty(tileInfo.tileData)) {
                drawer.draw(parameter, tileInfo.tileData);
            }
        }
        return new AtomicBoolean(true);
    }

    @Override
    public TileData getTile(TileParameter param) {
        Tile tile = tileset(param.name).getMetaData().tile(param.viewBounds, param.viewer, null);
        ImageTileInfo tileInfo = (ImageTileInfo) tile(param.name, tile);
        if (tileInfo == null || ArrayUtils.isEmpty(tileInfo.tileData)) {
            return null;
        }
        TileData data = new TileData();
        data.data = tileInfo.tileData;
        return data;
    }
}

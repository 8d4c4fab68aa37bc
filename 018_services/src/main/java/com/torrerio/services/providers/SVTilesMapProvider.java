/*
 * Serves vector tiles from an SVTiles file through TileSourceMapProviderBase. The setting's path
 * feeds an SVTilesTileSourceInfo. getVectorTile resolves the tile covering the requested view and
 * returns its VectorTileData, and getMVTTile unwraps that to bytes. No image output is offered: no
 * formats, a null getTile and a generateBigImage that returns false.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 以一个 SVTiles 矢量切片文件（filePath）为地图的 Provider：按矢量瓦片参数返回文件中的矢量切片，不出地图图片。
 */
public class SVTilesMapProvider extends TileSourceMapProviderBase implements TiledVectorProvider {

    public SVTilesMapProvider() {
    }

    public SVTilesMapProvider(SVTilesMapProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        // Requires an SVTilesMapProviderSetting; another type throws ClassCastException.
        return ((SVTilesMapProviderSetting) setting).getFilePath();
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        return new SVTilesTileSourceInfo(filePath);
    }

    @Override
    protected TileType tileType() {
        return TileType.Vector;
    }

    @Override
    public List<String> getNames() {
        return super.getNames();
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        // An empty array, so no image format is offered for any map name.
        return new OutputFormat[0];
    }

    @Override
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileParameters) {
        return new AtomicBoolean(false);
    }

    @Override
    public VectorTileData getVectorTile(VectorTileParameter param) {
        // The tile fetched for this map is cast to VectorTileInfo; a missing tile gives null, and
        // its tileData may itself be null.
        VectorTileInfo tileInfo = (VectorTileInfo) tile(param.name, tileset(param.name).getMetaData().tile(param.viewBounds, param.viewer, null));
        return tileInfo == null ? null : tileInfo.tileData;
    }

    @Override
    public TileData getTile(TileParameter param) {
        return null;
    }
    /**
     * SVTiles 切片中保存的 MVT 字节（若有）。
     */
    @Override
    public byte[] getMVTTile(VectorTileParameter param) {
        VectorTileData data = getVectorTile(param);
        // Null when either the tile or its VectorTileData is missing.
        return data == null ? null : data.tileData;
    }

    @Override
    public byte[] getSDFFonts(String dataName, String fontFileName) {
        // SDF fonts are not served; every call throws NotSupportedException.
        throw new NotSupportedException();
    }
}

/*
 * Serves MVT vector tiles from one tile file through TileSourceMapProviderBase. filePath and
 * tileSourceInfo pick the tile store from the configured path, and getMVTTile finds the tile
 * covering the requested view and returns its raw bytes, which getVectorTile wraps. Image output
 * is switched off: MVT is the only format offered, getTile returns null and generateBigImage
 * returns a false flag.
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
import com.torrerio.services.tilesource.MVTSQLiteTileSourceInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;

/**
 * MVT 矢量瓦片 Provider：configFilePath 为 MVT 切片文件，MBTiles（.mbtiles，切片数据为 MVT）或 SQLite 中的 MVT
 * 切片集（.mvt）。按矢量瓦片参数返回 MVT 字节，不出地图图片。
 */
public class MVTTileProvider extends TileSourceMapProviderBase implements TiledVectorProvider {

    public MVTTileProvider() {
    }

    public MVTTileProvider(MVTTileProviderSetting setting) {
        super(setting);
    }

    @Override
    protected String filePath(MapProviderSetting setting) {
        // The cast requires an MVTTileProviderSetting; any other setting type throws
        // ClassCastException.
        return ((MVTTileProviderSetting) setting).configFilePath;
    }

    @Override
    protected TileSourceInfo tileSourceInfo(String filePath) {
        // The extension is compared without case: "tiles.MVT" gets an MVTSQLiteTileSourceInfo with
        // its output path set, while "tiles.mbtiles" or any other name goes to
        // SMTilesTileSourceInfo.
        if ("mvt".equalsIgnoreCase(FilenameUtils.getExtension(filePath))) {
            MVTSQLiteTileSourceInfo info = new MVTSQLiteTileSourceInfo();
            info.setOutputPath(filePath);
            return info;
        }
        return new SMTilesTileSourceInfo(filePath);
    }

    @Override
    protected TileType tileType() {
        return TileType.MVTTile;
    }

    @Override
    public List<String> getNames() {
        return super.getNames();
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        return new OutputFormat[]{OutputFormat.MVT};
    }

    @Override
    protected AtomicBoolean generateBigImage(TileImageDrawer drawer, TileImageParameter[] tileParameters) {
        // Returns a new flag set to false and never uses the drawer or the tile parameters.
        return new AtomicBoolean(false);
    }

    @Override
    public byte[] getMVTTile(VectorTileParameter param) {
        // The tileset's metadata maps the requested view bounds and viewer to one tile, which is
        // then fetched by map name.
        Tile tile = tileset(param.name).getMetaData().tile(param.viewBounds, param.viewer, null);
        TileInfo<?> tileInfo = tile(param.name, tile);
        if (tileInfo == null || tileInfo.tileData == null) {
            return null;
        }
        Object data = tileInfo.tileData;
        // Stored data is either a VectorTileData, whose byte payload is unwrapped, or already a
        // byte array; any other type fails the cast.
        return data instanceof VectorTileData ? ((VectorTileData) data).tileData : (byte[]) data;
    }

    @Override
    public VectorTileData getVectorTile(VectorTileParameter param) {
        VectorTileData data = new VectorTileData();
        data.tileData = getMVTTile(param);
        // A missing tile gives null instead of an empty wrapper.
        return data.tileData == null ? null : data;
    }

    @Override
    public TileData getTile(TileParameter param) {
        return null;
    }
    @Override
    public byte[] getSDFFonts(String dataName, String fontFileName) {
        throw new NotSupportedException();
    }
}

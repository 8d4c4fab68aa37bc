/*
 * Vector tileset backed by an svtiles SQLite file; instances come only from open, which loads an
 * existing file, and create, which makes a new one. Storage, locking and metadata handling come
 * from SQLiteTileset, and this class supplies only the byte form of a tile, which is Java
 * serialization of its VectorTileData.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.VectorTileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

/**
 * .svtiles 文件中的矢量切片集：每个切片为一个序列化的 {@link VectorTileData}。风格、符号与关键字查询不在切片文件中。
 */
public class SVTilesTileset extends SQLiteTileset<VectorMetaData, VectorTileInfo> implements VectorTileset {

    public static final String EXTENSION = "svtiles";

    private SVTilesTileset(File file, VectorMetaData metaData, Connection conn) {
        super(file, metaData, conn);
    }

    /**
     * Null when the file cannot be opened, has no map table or holds no tileset metadata; in each
     * of those cases the connection is already closed.
     */
    public static SVTilesTileset open(File file) {
        Connection conn = openConnection(file);
        VectorMetaData metaData = readMetaData(conn, VectorMetaData.class);
        return metaData == null ? null : new SVTilesTileset(file, metaData, conn);
    }

    public static SVTilesTileset create(File folder, VectorMetaData source) {
        // The name is set on the result of copy(), not on source; e.g. mapName roads with tileset
        // id 12 gives the file roads_12.svtiles inside folder.
        VectorMetaData metaData = (VectorMetaData) source.copy();
        metaData.tilesetName = metaData.mapName + "_" + metaData.getTilesetId();
        File file = new File(folder, metaData.tilesetName + "." + EXTENSION);
        Connection conn = createConnection(file);
        // Null when SQLite cannot open the file; otherwise the metadata is written at once so that
        // a later open finds it.
        if (conn == null) {
            return null;
        }
        SVTilesTileset tileset = new SVTilesTileset(file, metaData, conn);
        tileset.writeMetaData();
        return tileset;
    }

    @Override
    protected byte[] encode(VectorTileInfo tileInfo) throws IOException {
        return serialize(tileInfo.tileData);
    }

    @Override
    protected VectorTileInfo decode(Tile tile, byte[] data) throws IOException {
        // The payload must deserialize to VectorTileData, otherwise the cast throws
        // ClassCastException.
        return new VectorTileInfo(tile, (VectorTileData) deserialize(data));
    }

    @Override
    public QueryResult queryByKeywords(KeywordsQueryParameterSet keywordsQueryParameterSet) {
        throw new UnsupportedOperationException("queryByKeywords unsupported");
    }

    @Override
    public VectorStyleQueryResult getVectorStyle(String styleName, VectorStyleType styleType) {
        // No style is stored, so this gives null and getAllVectorStyle gives an empty array.
        return null;
    }

    @Override
    public void updateVectorStyle(String styleName, VectorStyleType styleType, String styleContent) {
        throw new UnsupportedOperationException("updateVectorStyle unsupported");
    }

    @Override
    public VectorStyleQueryResult[] getAllVectorStyle(VectorStyleType styleType) {
        return new VectorStyleQueryResult[0];
    }

    @Override
    public boolean updateSymbolData(VectorTileUtil.VectorStyleSymbolInfo symbolInfo, byte[] symbolData) {
        // No symbols are stored: updates report false and both reads return null.
        return false;
    }

    @Override
    public byte[] getSymbolData(VectorTileUtil.VectorStyleSymbolInfo symbolInfo) {
        return null;
    }

    @Override
    public byte[] getSymbolData(String symbolName, OutputFormat outputFormat) {
        return null;
    }
}

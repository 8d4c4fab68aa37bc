/*
 * Stores MVT vector tiles in a SQLite file, passing each tile's bytes through unchanged in both
 * directions. open reads the metadata through the shared SQLite base and returns null when none is
 * found. create copies the source metadata, names the file after the map name and tileset id,
 * creates the file and then writes the metadata, so the file can be reopened later.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.VectorTileInfo;

import java.io.File;
import java.sql.Connection;

/**
 * .mvt 文件（SQLite）中的 MVT 切片集：每个切片为 MVT 的原样字节。
 */
public class MVTSQLiteTileset extends SQLiteTileset<MVTTileMetaData, VectorTileInfo> {

    public static final String EXTENSION = "mvt";

    private MVTSQLiteTileset(File file, MVTTileMetaData metaData, Connection conn) {
        super(file, metaData, conn);
    }

    public static MVTSQLiteTileset open(File file) {
        Connection conn = openConnection(file);
        MVTTileMetaData metaData = readMetaData(conn, MVTTileMetaData.class);
        // A file without readable MVT metadata is not treated as a tileset.
        return metaData == null ? null : new MVTSQLiteTileset(file, metaData, conn);
    }

    public static MVTSQLiteTileset create(File folder, MVTTileMetaData source) {
        // The copy is taken so that renaming the tileset below does not change the caller's
        // metadata object.
        MVTTileMetaData metaData = (MVTTileMetaData) source.copy();
        // For example, map "roads" with tileset id "7" gives the tileset name "roads_7" and the
        // file "roads_7.mvt".
        metaData.tilesetName = metaData.mapName + "_" + metaData.getTilesetId();
        File file = new File(folder, metaData.tilesetName + "." + EXTENSION);
        Connection conn = createConnection(file);
        if (conn == null) {
            return null;
        }
        MVTSQLiteTileset tileset = new MVTSQLiteTileset(file, metaData, conn);
        // Runs after construction so that the new file carries its metadata and open can read it
        // back.
        tileset.writeMetaData();
        return tileset;
    }

    @Override
    protected byte[] encode(VectorTileInfo tileInfo) {
        // The stored blob is the encoded MVT data exactly as supplied, with no re-encoding.
        return tileInfo.tileData.tileData;
    }

    @Override
    protected VectorTileInfo decode(Tile tile, byte[] data) {
        VectorTileData tileData = new VectorTileData();
        tileData.tileData = data;
        return new VectorTileInfo(tile, tileData);
    }
}

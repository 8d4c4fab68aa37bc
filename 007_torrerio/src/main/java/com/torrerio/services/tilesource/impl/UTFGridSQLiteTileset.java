/*
 * Stores UTFGrid tiles in one SQLite file by plugging grid-result serialization into the SQLite
 * tileset base. Callers either open an existing file or create a new one. Opening yields null when
 * no UTFGrid metadata can be read. Creating derives the file name and tileset name from a copy of
 * the source metadata and writes that metadata at once. After that, the base class calls encode on
 * writes and decode on reads.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import org.apache.commons.io.FilenameUtils;

/**
 * .utfgrid 文件（SQLite）中的 UTFGrid 切片集：每个切片为一个序列化的 {@link UTFGridResult}。
 */
public class UTFGridSQLiteTileset extends SQLiteTileset<UTFGridMetaData, UTFGridTileInfo> implements UTFGridTileset {

    /**
     * Extension without the dot, which the UTFGrid folder provider uses to pick out these files.
     */
    public static final String EXTENSION = "utfgrid";

    private UTFGridSQLiteTileset(File file, UTFGridMetaData metaData, Connection conn) {
        super(file, metaData, conn);
    }

    public static UTFGridSQLiteTileset open(File file) {
        Connection conn = openConnection(file);
        UTFGridMetaData metaData = readMetaData(conn, UTFGridMetaData.class);
        // A null result means the file held no readable UTFGrid metadata.
        return metaData == null ? null : new UTFGridSQLiteTileset(file, metaData, conn);
    }

    public static UTFGridSQLiteTileset create(File folder, UTFGridMetaData source) {
        // tilesetName is later assigned on the result of copy(), not on source itself.
        UTFGridMetaData metaData = (UTFGridMetaData) source.copy();
        // The EPSG code becomes part of the generated file name; without a coordinate system, null
        // is passed in its place.
        String epsg = metaData.prjCoordSys == null ? null : String.valueOf(metaData.prjCoordSys.epsgCode);
        File file = new File(folder, MBTilesUtil.getUTFGridName(metaData.mapName, metaData.layerName, epsg, metaData.tileWidth,
                metaData.tileHeight, metaData.pixCell));
        // The tileset name is the generated file name minus its extension, so the two always
        // match.
        metaData.tilesetName = FilenameUtils.getBaseName(file.getName());
        Connection conn = createConnection(file);
        if (conn == null) {
            return null;
        }
        UTFGridSQLiteTileset tileset = new UTFGridSQLiteTileset(file, metaData, conn);
        // Metadata is written straight after creation, so a later open of the same file can read
        // it back.
        tileset.writeMetaData();
        return tileset;
    }

    @Override
    protected byte[] encode(UTFGridTileInfo tileInfo) throws IOException {
        // Only the grid result is stored; decode supplies the tile position again from its Tile
        // argument.
        return serialize(tileInfo.tileData);
    }

    @Override
    protected UTFGridTileInfo decode(Tile tile, byte[] data) throws IOException {
        return new UTFGridTileInfo(tile, (UTFGridResult) deserialize(data));
    }
}

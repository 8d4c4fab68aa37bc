/*
 * Keeps image tiles in MongoDB. Each tileset's metadata is a JSON string in one document of a
 * shared tilesets collection, keyed by the tileset name, and its tiles live in a collection of the
 * same name. Every tile operation builds the same filter from the resolution string and the column
 * and row, so put, get, exists and delete all address a tile the same way. Writes are upserts, so
 * a repeated put replaces the tile and a repeated save replaces the metadata.
 */
package com.torrerio.services.tilesource.impl;

import com.google.gson.Gson;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;

import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.Binary;

/**
 * MongoDB 数据库中的图片切片集：元数据存于 tilesets 集合（_id 为切片集名，metaData 为 JSON），切片存于以切片集名命名的集合，
 * 每个切片一个文档（resolution、x、y、data、createTime）。
 */
public class MongoDBTileset extends ImageTilesetBase<ImageMetaData> {

    static final String TILESETS = "tilesets";
    /**
     * Shares the Gson instance used by the SQLite tilesets, so both serialise metadata with the
     * same settings.
     */
    private static final Gson GSON = SQLiteTileset.GSON;
    private final MongoDatabase database;

    MongoDBTileset(MongoDatabase database, ImageMetaData metaData) {
        super(metaData.tilesetName, metaData);
        this.database = database;
    }

    static ImageMetaData parse(Document document) {
        ImageMetaData metaData = GSON.fromJson(document.getString("metaData"), ImageMetaData.class);
        // The document id, not any name inside the JSON, is the authoritative tileset name.
        metaData.tilesetName = document.getString("_id");
        return metaData;
    }

    void save() {
        // The map parameter is cleared on a copy, so it is left out of the stored JSON while the
        // in-memory metadata keeps it.
        ImageMetaData stored = metaData.copy();
        stored.mapParameter = null;
        Document document = new Document("_id", name).append("metaData", GSON.toJson(stored));
        database.getCollection(TILESETS).replaceOne(Filters.eq("_id", name), document, new ReplaceOptions().upsert(true));
    }

    private MongoCollection<Document> tiles() {
        return database.getCollection(name);
    }

    private static Bson at(Tile tile) {
        // The resolution is compared as the string produced by MBTilesUtil rather than as a raw
        // double, so put and get must both go through this method to match the same tile.
        return Filters.and(Filters.eq("resolution", MBTilesUtil.getResolutionString(tile.resolution)),
                Filters.eq("x", tile.x), Filters.eq("y", tile.y));
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        if (tileInfo == null || tileInfo.tileData == null) {
            // A missing tile or missing image bytes cannot be stored; the call fails without
            // touching the database.
            throw new PutTileFailedException();
        }
        Document document = new Document("resolution", MBTilesUtil.getResolutionString(tileInfo.resolution))
                .append("x", tileInfo.x).append("y", tileInfo.y)
                .append("data", new Binary(tileInfo.tileData)).append("createTime", System.currentTimeMillis());
        try {
            // Upserting on the tile filter keeps at most one document per resolution, column and
            // row when every write goes through this method.
            tiles().replaceOne(at(tileInfo), document, new ReplaceOptions().upsert(true));
        } catch (RuntimeException e) {
            // Driver failures are rethrown as PutTileFailedException with the original as the
            // cause.
            throw new PutTileFailedException(e.getMessage(), e);
        }
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        Document document = tiles().find(at(tile)).first();
        // The result is never null: a tile that is absent comes back with an empty byte array and
        // its createTime left unset.
        ImageTileInfo result = new ImageTileInfo(new Tile(tile), new byte[0]);
        if (document != null) {
            result.tileData = document.get("data", Binary.class).getData();
            Long createTime = document.getLong("createTime");
            // Tiles stored without a createTime field report 0.
            result.createTime = createTime == null ? 0 : createTime;
        }
        return result;
    }

    @Override
    public boolean exists(Tile tile) {
        // A tile counts as present when a document exists for it, even if its data is empty.
        return tiles().countDocuments(at(tile)) > 0;
    }

    @Override
    public void delete(List<Tile> tiles) {
        for (Tile tile : tiles) {
            // One delete per tile, so the number of round trips grows with the list length.
            tiles().deleteOne(at(tile));
        }
    }

    @Override
    public void deleteAll() {
        // The empty filter removes every tile document, while the metadata document in the
        // tilesets collection stays.
        tiles().deleteMany(new Document());
    }

    @Override
    public synchronized boolean append(double[] scaleDenominators, double[] resolutions, Rectangle2D bounds, String config) {
        if (resolutions == null || resolutions.length == 0) {
            return false;
        }
        // appendMetaData returns new metadata rather than changing it in place, so the field is
        // replaced and then saved. The method is synchronized, so concurrent appends do not
        // overwrite each other's levels.
        metaData = (ImageMetaData) metaData.appendMetaData(scaleDenominators, resolutions, bounds);
        save();
        return true;
    }
}

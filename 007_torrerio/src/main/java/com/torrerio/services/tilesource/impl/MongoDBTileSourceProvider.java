/*
 * Connects to a MongoDB database and lists one tileset per document in its tilesets collection.
 * open builds the server list from host:port strings, applies an optional read preference and
 * optional credentials, and then loads the existing tilesets into the inherited list. create
 * writes a new tileset's metadata document at once, so the tileset is visible the next time the
 * source is opened. The client opened by open is shared with every tileset and is released only by
 * disConnect.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;

/**
 * MongoDB 切片源：serverAdresses（host:port）上的 database 库，切片集见 {@link MongoDBTileset}。
 */
public class MongoDBTileSourceProvider extends TileSourceProviderBase<MongoDBTilesourceInfo> {

    private MongoClient client;
    private MongoDatabase database;

    @Override
    protected boolean open(MongoDBTilesourceInfo info) {
        // Without at least one address and a database name there is nothing to connect to.
        if (ArrayUtils.isEmpty(info.serverAdresses) || StringUtils.isBlank(info.database)) {
            return false;
        }
        List<ServerAddress> addresses = new ArrayList<>();
        for (String address : info.serverAdresses) {
            String[] hostPort = address.trim().split(":");
            // "db1:27018" gives host db1 and port 27018; a bare "db1" leaves the port to the
            // driver default. Text after a second colon is ignored.
            addresses.add(hostPort.length > 1 ? new ServerAddress(hostPort[0], Integer.parseInt(hostPort[1])) : new ServerAddress(hostPort[0]));
        }
        // Server selection gives up after 10 seconds, so an unreachable server makes open fail
        // instead of waiting.
        MongoClientOptions.Builder options = MongoClientOptions.builder().serverSelectionTimeout(10000);
        if (StringUtils.isNotBlank(info.readPreference)) {
            // The value must be a read preference name accepted by ReadPreference.valueOf, such as
            // "secondary".
            options.readPreference(ReadPreference.valueOf(info.readPreference));
        }
        try {
            if (StringUtils.isNotBlank(info.username)) {
                MongoCredential credential = MongoCredential.createCredential(info.username, info.database,
                        StringUtils.defaultString(info.password).toCharArray());
                client = new MongoClient(addresses, credential, options.build());
            } else {
                client = new MongoClient(addresses, options.build());
            }
            database = client.getDatabase(info.database);
            // Reading this collection is the first real server round trip, so connection errors
            // surface here and are handled by the catch below.
            for (Document document : database.getCollection(MongoDBTileset.TILESETS).find()) {
                tilesets.add(new MongoDBTileset(database, MongoDBTileset.parse(document)));
            }
            return true;
        } catch (RuntimeException e) {
            // Releases the partly built client so that a failed open leaves no connection behind.
            disConnect();
            return false;
        }
    }

    @Override
    protected Tileset<?, ?> create(MetaData metaData) {
        if (!(metaData instanceof ImageMetaData)) {
            return null;
        }
        // Works on a copy so that setting a default name does not change the caller's metadata.
        ImageMetaData stored = ((ImageMetaData) metaData).copy();
        if (StringUtils.isBlank(stored.tilesetName)) {
            // The default name doubles as the collection that holds the tiles, for example
            // "roads_7".
            stored.tilesetName = stored.mapName + "_" + stored.getTilesetId();
        }
        MongoDBTileset tileset = new MongoDBTileset(database, stored);
        // Upserts the metadata document, so creating a tileset with an existing name overwrites
        // its stored metadata.
        tileset.save();
        return tileset;
    }

    @Override
    public boolean disConnect() {
        // The base class is cleaned up first; the client is then closed and cleared so that a
        // later open can build a new one.
        super.disConnect();
        if (client != null) {
            client.close();
            client = null;
        }
        return true;
    }
}

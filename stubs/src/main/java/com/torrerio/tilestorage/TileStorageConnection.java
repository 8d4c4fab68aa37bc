/*
 * Plain bean of tile storage connection settings: each getter returns what its setter last stored,
 * or null if it was never set.
 */
package com.torrerio.tilestorage;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the connection settings of a
 * tile storage.
 */
public class TileStorageConnection {

    private String name;
    private String server;
    private String database;
    private String user;
    private String password;
    private TileStorageType storageType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public TileStorageType getStorageType() {
        return storageType;
    }

    public void setStorageType(TileStorageType storageType) {
        this.storageType = storageType;
    }
}

/*
 * Describes where the tiles of an image service are stored: a CacheType of ORIGINAL, COMPACT or
 * MONGODB plus server, database, user, password and connectionInfo strings. getServer returns the
 * stored server unchanged, while getRealServer runs it through
 * ImageServiceServerConvertUtil.serverConvert on each call. The @DataPath and @SensitiveField
 * annotations mark fields for other code and change nothing in this class. equals and hashCode
 * cover all six fields, the password included.
 */
package com.torrerio.imageservice.components;

import com.torrerio.imageservice.util.ImageServiceServerConvertUtil;
import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.SensitiveField;

import java.io.Serializable;
import java.util.Objects;

/**
 * 瓦片存储连接信息：缓存存储模式（原始、紧凑 或 MONGODB）及其存储位置
 */
public class TileStoreConnectInfo implements Serializable {
    private static final long serialVersionUID = -1405968523740265178L;

    private CacheType cacheType;
    @DataPath
    private String server;
    private String database;
    private String user;
    @SensitiveField
    private String password;
    private String connectionInfo;

    public enum CacheType {
        ORIGINAL, COMPACT, MONGODB;

        /**
         * Returns the constant's name(), for example "COMPACT" for COMPACT.
         */
        public String getName() {
            return name();
        }
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public String getServer() {
        return server;
    }

    /**
     * The stored server passed through serverConvert, as DataConnectionInfo does.
     */
    public String getRealServer() {
        // Nothing is cached, so a value set through setServer shows in the next call.
        return ImageServiceServerConvertUtil.serverConvert(server);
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

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(String connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileStoreConnectInfo that = (TileStoreConnectInfo) o;
        // cacheType is compared with ==, which works because each enum constant is a single
        // instance; the other fields use Objects.equals, so null matches null.
        return cacheType == that.cacheType && Objects.equals(server, that.server) && Objects.equals(database, that.database)
                && Objects.equals(user, that.user) && Objects.equals(password, that.password)
                && Objects.equals(connectionInfo, that.connectionInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheType, server, database, user, password, connectionInfo);
    }
}

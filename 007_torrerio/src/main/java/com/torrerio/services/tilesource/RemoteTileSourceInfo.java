/*
 * Describes a remote tile source with the type fixed to Remote, holding tile storage server
 * addresses, an inner TileSourceInfo and a token. The fluent methods and the plain setters fill
 * the same fields. copy duplicates the inner info through its own copy and clones the server
 * array. equals and hashCode use the same fields: type, servers by content, inner info and token.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RemoteTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;
    private String[] tileStorageServers;
    private TileSourceInfo innerTileSourceInfo = null;
    private String token;

    public RemoteTileSourceInfo() {

    }

    public RemoteTileSourceInfo token(String token) {
        this.token = token;
        return this;
    }

    /**
     * Clones the array, so the caller's later edits do not reach this object; null is stored as
     * null.
     */
    public RemoteTileSourceInfo tileStorageServers(String[] tileStorageServers) {
        this.tileStorageServers = (tileStorageServers == null) ? null : tileStorageServers.clone();
        return this;
    }

    public RemoteTileSourceInfo innerTileSourceInfo(TileSourceInfo tileSourceInfo) {
        this.innerTileSourceInfo = tileSourceInfo;
        return this;
    }

    @Override
    public TileSourceInfo copy() {
        RemoteTileSourceInfo newInfo = new RemoteTileSourceInfo();
        newInfo.setInnerTileSourceInfo(this.innerTileSourceInfo.copy());
        newInfo.setTileStorageServers(this.tileStorageServers.clone());
        newInfo.setToken(this.token);
        return newInfo;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.Remote;
    }

    @Override
    public int hashCode() {
        // Like EqualsBuilder in equals, HashCodeBuilder walks the server array element by element,
        // so equal lists in the same order match.
        HashCodeBuilder builder = new HashCodeBuilder(7, 11);
        builder.append(getType());
        builder.append(tileStorageServers);
        builder.append(innerTileSourceInfo);
        builder.append(token);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RemoteTileSourceInfo)) {
            return false;
        }
        RemoteTileSourceInfo other = (RemoteTileSourceInfo) obj;
        return new EqualsBuilder()
                .append(getType(), other.getType())
                .append(tileStorageServers, other.tileStorageServers)
                .append(innerTileSourceInfo, other.innerTileSourceInfo)
                .append(token, other.token)
                .isEquals();
    }

    /**
     * Returns the stored array, not a copy, so edits by the caller change this object.
     */
    public String[] getTileStorageServers() {
        return tileStorageServers;
    }

    /**
     * Needs a non-null array, as clone is called on it; the fluent tileStorageServers accepts
     * null.
     */
    public void setTileStorageServers(String[] tileStorageServers) {
        this.tileStorageServers = tileStorageServers.clone();
    }

    public TileSourceInfo getInnerTileSourceInfo() {
        return innerTileSourceInfo;
    }

    public void setInnerTileSourceInfo(TileSourceInfo tileSourceInfo) {
        this.innerTileSourceInfo = tileSourceInfo;
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[] { TileType.Image, TileType.UTFGrid, TileType.Vector };
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

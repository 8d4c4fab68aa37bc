/*
 * Describes a tile source for the container: each constructor marks the datastore type as TILES,
 * and equality and hashing rest on the tile source type together with whatever
 * DataStoreInfo.equals compares. TileSourceContainer.get(info, reference) relies on this equality
 * to decide whether two infos share one connection.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 切片数据源信息
 *
 */
public class TileSourceInfo extends DataStoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 切片类型
     */
    private TileSourceType type;

    /**
     * 切片数据源信息构造函数
     */
    public TileSourceInfo() {
        setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 切片数据源信息构造函数
     *
     * @param type 切片类型
     */
    public TileSourceInfo(TileSourceType type) {
        // Delegates to the no-argument constructor, which has already set TILES, then stores the
        // type.
        this();
        this.type = type;
        setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 切片数据源信息构造函数
     *
     * @param tileSourceInfo 切片数据源信息对象
     * @exception IllegalArgumentException tileSourceInfo 为 null
     */
    public TileSourceInfo(TileSourceInfo tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException();
        }
        // Only the type is taken from the argument.
        this.type = tileSourceInfo.type;
        setDatastoreType(DataStoreType.TILES);
    }

    /**
     * 返回切片类型
     *
     * @return 切片类型
     */
    public TileSourceType getType() {
        return type;
    }

    /**
     * 设置切片类型
     *
     * @param type 切片类型
     */
    public void setType(TileSourceType type) {
        this.type = type;
    }

    /**
     * 设置切片类型，并返回连接信息本身
     *
     * @param type 切片类型
     * @return 连接信息本身
     */
    public TileSourceInfo type(TileSourceType type) {
        setType(type);
        return this;
    }

    /**
     * 返回切片数据源信息的拷贝对象，请调用方自行转型
     *
     * @return 拷贝对象
     */
    @Override
    public TileSourceInfo copy() {
        // Returns a plain TileSourceInfo, not a subclass instance, carrying only the type.
        TileSourceInfo tileSourceInfo = new TileSourceInfo();
        tileSourceInfo.type = type;
        return tileSourceInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!preEqualTile(obj)) {
            return false;
        }

        return equalToTile(obj);
    }

    private boolean preEqualTile(Object obj) {
        // The superclass is DataStoreInfo, not Object, so the first test is false and
        // DataStoreInfo.equals must accept obj before the types are compared.
        return TileSourceInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalToTile(Object objToEqual) {
        if (!(objToEqual instanceof TileSourceInfo)) {
            return false;
        }
        TileSourceInfo rhs = (TileSourceInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.type, rhs.type);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes only the type; equal objects always share a type, so they share a hash.
        HashCodeBuilder builder = new HashCodeBuilder(201317, 201319);
        builder.append(type);
        return builder.toHashCode();
    }

    /**
     * 返回支持的切片图片类型。
     *
     * @return 切片图片类型数组
     */
    public TileType[] getSupportedTileTypes() {
        // This base implementation supports no tile types and returns an empty array.
        return new TileType[0];
    }

}

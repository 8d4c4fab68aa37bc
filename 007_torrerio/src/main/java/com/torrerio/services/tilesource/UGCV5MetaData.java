/*
 * Image metadata for UGCV5 tile caches that adds a storage type. The storage type takes part in
 * copy, equals and hashCode. It also goes into the derived tileset id, but only when no explicit
 * tileset name is set.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.StorageType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UGCV5MetaData extends ImageMetaData {

    public UGCV5MetaData() {

    }

    /**
     * other must be non-null; the inherited fields are handled by the ImageMetaData constructor.
     */
    public UGCV5MetaData(UGCV5MetaData other) {
        super(other);
        this.storageType = other.storageType;
    }

    public UGCV5MetaData(ImageMetaData metaData, StorageType storageType) {
        super(metaData);
        this.storageType = storageType;
    }

    public StorageType storageType;

    /**
     * Fluent setter that returns this, typed as ImageMetaData.
     */
    public ImageMetaData storageType(StorageType storageType) {
        this.storageType = storageType;
        return this;
    }

    @Override
    public UGCV5MetaData copy() {
        return new UGCV5MetaData(this);
    }

    /**
     * 从元数据中得到一个 ID 值，该值能唯一确定一个地图服务的瓦片集资源。<br>
     * 设置了瓦片集名称时直接返回该名称，否则由地图名、瓦片大小、瓦片格式、透明与否和存储类型组合生成。<br>
     * 
     * @return 瓦片集 ID 值
     */
    @Override
    public String getTilesetId() {
        // A non-blank tilesetName wins outright, so two metadata objects with the same name share
        // an id even when their other fields differ.
        if (StringUtils.isNotBlank(tilesetName)) {
            return tilesetName;
        } else {
            // Without a tileset name, the id is a hash of these fields. tileFormat and storageType
            // are skipped when null.
            HashCodeBuilder builder = new HashCodeBuilder(1113, 1115);
            builder.append(this.mapName);
            builder.append(this.tileWidth);
            builder.append(this.tileHeight);
            if (this.tileFormat != null) {
                builder.append(this.tileFormat.name());
            }
            builder.append(transparent);
            if (this.storageType != null) {
                builder.append(storageType.name());
            }
            // The id is the decimal string of the hash and may start with a minus sign.
            return String.valueOf(builder.toHashCode());
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof UGCV5MetaData))
            return false;
        if (super.equals(obj) == false)
            return false;
        UGCV5MetaData other = (UGCV5MetaData) obj;

        // Comparing by reference works because StorageType values are enum constants, which the
        // name() calls above rely on.
        return storageType == other.storageType;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1213, 1315);
        // Mixes in the superclass hash, then the storage type; HashCodeBuilder accepts a null
        // storage type.
        builder.append(super.hashCode());
        builder.append(storageType);
        return builder.toHashCode();
    }
}

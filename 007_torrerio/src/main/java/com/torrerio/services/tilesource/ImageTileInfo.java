/*
 * Holds the bytes of one image tile together with its position, through TileInfo, and a creation
 * time. The constructors clone the given bytes, and the Tile-and-data constructor stamps the
 * current time. Equality needs exactly the same class, base equality, identical byte contents and
 * the same createTime, so two tiles with the same bytes created a millisecond apart are not equal.
 * The tile type is fixed to Image.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 类功能：瓦片数据描述信息及其数据存储。 <br/>
 */
public class ImageTileInfo extends TileInfo<byte[]> {

    private static final long serialVersionUID = -1911005419221336439L;

    public ImageTileInfo() {
        super();
    }

    /**
     * 构造方法
     * @param tileData tileData
     */
    public ImageTileInfo(byte[] tileData) {
        // A null array leaves tileData as the base class initialises it.
        if (tileData != null) {
            this.tileData = tileData.clone();
        }
    }

    /**
     * 构造方法
     * @param tile 瓦片位置信息
     * @param tileData 瓦片数据
     */
    public ImageTileInfo(Tile tile, byte[] tileData) {
        // The creation time is taken from System.currentTimeMillis() at construction.
        this(tile, tileData, System.currentTimeMillis());
    }

    /**
     * 构造方法
     * @param tile 瓦片位置
     * @param tileData 瓦片数据
     * @param createTime 创建时间
     */
    public ImageTileInfo(Tile tile, byte[] tileData, long createTime) {
        super(tile);
        if (tileData != null) {
            this.tileData = tileData.clone();
        }
        this.createTime = createTime;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(13, 17);
        builder.append(super.hashCode());
        // The byte array is hashed by content, matching the content comparison in equals.
        builder.append(tileData);
        builder.append(createTime);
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
        if (obj.getClass() != getClass()) {
            return false;
        }
        ImageTileInfo rhs = (ImageTileInfo) obj;
        return new EqualsBuilder().
                appendSuper(super.equals(obj)).
                append(tileData, rhs.tileData).
                append(createTime, rhs.createTime).
                isEquals();
    }

    @Override
    public void setType(TileType type) {
        // Null or any other tile type throws IllegalArgumentException.
        if (!TileType.Image.equals(type)) {
            throw new IllegalArgumentException();
        }

        super.setType(type);

    }

    @Override
    public TileType getType() {
        return TileType.Image;
    }
}

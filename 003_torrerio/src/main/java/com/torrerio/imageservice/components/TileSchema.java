/*
 * Serializable description of a tile scheme: its level range, DPI, tile format, tile size and a
 * transparency flag. It can be built empty and filled through setters, or filled at once through
 * the six-argument constructor. No value is checked here, so for example startLevel may be larger
 * than endLevel. Equality covers all six fields.
 */
package com.torrerio.imageservice.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 瓦片方案
 */
public class TileSchema implements Serializable {

    private static final long serialVersionUID = -579632538210871655L;

    /**
     * Leaves both levels and the DPI at 0, the format and size null, and transparent false.
     */
    public TileSchema() {
    }

    /**
     * 
     * @param startLevel
     *            开始级别
     * @param endLevel
     *            结束级别
     * @param dpi
     *            分辨率
     * @param tileFormat
     *            瓦片格式
     * @param tileSize
     *            瓦片尺寸
     * @param transparent
     *            是否透明
     */
    public TileSchema(int startLevel, int endLevel, int dpi, TileFormat tileFormat, TileSize tileSize,
            boolean transparent) {
        super();
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        this.dpi = dpi;
        this.tileFormat = tileFormat;
        this.tileSize = tileSize;
        this.transparent = transparent;
    }

    /**
     * 瓦片起始级别的 ID
     */
    private int startLevel;

    /**
     * 瓦片结束级别的 ID
     */
    private int endLevel;

    /**
     * 分辨率
     */
    private int dpi;

    /**
     * 瓦片格式，支持 PNG 和 JPG 等格式
     */
    private TileFormat tileFormat;

    /**
     * 瓦片尺寸大小。取值只能为 256,512,1024,2048
     */
    private TileSize tileSize;

    /**
     * 是否透明
     */
    private boolean transparent;

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public TileFormat getTileFormat() {
        return tileFormat;
    }

    public void setTileFormat(TileFormat tileFormat) {
        this.tileFormat = tileFormat;
    }

    /**
     * Returns the enum constant; call getValue on it for the pixel count, for example 512 for
     * SIZE512.
     */
    public TileSize getTileSize() {
        return tileSize;
    }

    public void setTileSize(TileSize tileSize) {
        this.tileSize = tileSize;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TileSchema that = (TileSchema) o;
        // Enums compare with ==, which is exact because each constant is a single instance. Two
        // null formats or two null sizes also count as equal.
        return startLevel == that.startLevel && endLevel == that.endLevel && dpi == that.dpi && transparent == that.transparent && tileFormat == that.tileFormat
                && tileSize == that.tileSize;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal schemas produce equal hashes.
        return Objects.hash(startLevel, endLevel, dpi, tileFormat, tileSize, transparent);
    }
}

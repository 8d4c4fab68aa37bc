/*
 * Enumerates the allowed tile sizes, each constant holding its pixel count; for example, SIZE1024
 * returns 1024 from getValue.
 */
package com.torrerio.imageservice.components;

/**
 * 瓦片尺寸
 */
public enum TileSize {
    /**
     * 瓦片尺寸大小为256px
     */
    SIZE256(256),
    /**
     * 瓦片尺寸大小为512px
     */
    SIZE512(512),
    /**
     * 瓦片尺寸大小为1024px
     */
    SIZE1024(1024),
    /**
     * 瓦片尺寸大小为2048px
     */
    SIZE2048(2048);

    private int value;

    TileSize(int text){
        this.value=text;
    }

    public int getValue() {
        return value;
    }
}

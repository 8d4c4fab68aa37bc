package com.torrerio.imageservice.components;

/**
 * 瓦片存储格式
 */
public enum TileFormat {
    /**
     * png格式
     */
    PNG,
    /**
     * webp格式
     */
    WEBP,
    /**
     * jpg格式
     */
    JPG
}

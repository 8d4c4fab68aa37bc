/*
 * Holds one proxied tile: its URL, ETag, content type and original bytes, plus clipped variants of
 * those bytes keyed by a region-permission hash code. It is Serializable so whole objects can be
 * stored as CacheDao values, and the byte arrays and LinkedHashMap serialize with it.
 */
package com.torrerio.iportal.web.cache;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.ArrayUtils;

public class ProxiedTile implements Serializable {
    private static final long serialVersionUID = -3315443513948289122L;
    private String tileUrl;
    private String etag;
    private String contentType;
    private byte[] originalTileData;
    // [区域权限 hashCode, 裁剪后的瓦片数据]
    private final LinkedHashMap<Integer, byte[]> clippedTiles = new LinkedHashMap<Integer, byte[]>();

    public ProxiedTile() {
    }

    public ProxiedTile(String tileUrl, String etag, String contentType, byte[] originalTileData) {
        super();
        this.tileUrl = tileUrl;
        this.etag = etag;
        this.contentType = contentType;
        // The original bytes are cloned on the way in and on the way out, so callers can't change
        // the stored copy. A null array stays null.
        this.originalTileData = ArrayUtils.clone(originalTileData);
    }

    public String getTileUrl() {
        return tileUrl;
    }

    public String getEtag() {
        return etag;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getOriginalTileData() {
        return ArrayUtils.clone(this.originalTileData);
    }

    /**
     * A null code or null data is ignored, and an existing entry for the same code is replaced.
     * Clipped arrays are stored and returned as given, without cloning.
     */
    public void putClippedTileData(Integer regionPermHashCode, byte[] clippedTileData) {
        if (regionPermHashCode == null || clippedTileData == null) {
            return;
        }
        clippedTiles.put(regionPermHashCode, clippedTileData);
    }

    public byte[] getClippedTileData(Integer regionPermHashCode) {
        return clippedTiles.get(regionPermHashCode);
    }

}

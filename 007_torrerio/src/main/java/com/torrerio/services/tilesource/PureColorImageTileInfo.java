/*
 * Image tile that also carries the solid colour details in pureColorInfo.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.PureColorInfo;

public class PureColorImageTileInfo extends ImageTileInfo {

    private static final long serialVersionUID = -1748222635592826372L;

    public PureColorInfo pureColorInfo = null;

    public PureColorImageTileInfo(byte[] tileData, PureColorInfo info) {
        super(tileData);
        this.pureColorInfo = info;
    }

    public PureColorImageTileInfo(Tile tile, byte[] tileData, PureColorInfo info) {
        super(tile, tileData, System.currentTimeMillis());
        this.pureColorInfo = info;
    }

    /**
     * Delegates to the constructor that stamps the current time, then overwrites createTime with
     * the given value.
     */
    public PureColorImageTileInfo(Tile tile, byte[] tileData, long createTime, PureColorInfo info) {
        this(tile, tileData, info);
        this.createTime = createTime;
    }
}

/*
 * Byte-array tile for 3D Tiles that adds a tile name and a bounding sphere. The copy constructor
 * copies the name and builds a new sphere from the source's, while inherited Tile and TileInfo
 * fields keep their defaults.
 */
package com.torrerio.services.tilesource;

public class ThreeDTilesTileInfo extends TileInfo<byte[]>{

    private static final long serialVersionUID = 1L;
    public String tileName;
    public BoundingSphere boundingSphere;

    public ThreeDTilesTileInfo() {
    }

    public ThreeDTilesTileInfo(ThreeDTilesTileInfo tileInfo) {
        this.tileName = tileInfo.tileName;
        if(tileInfo.boundingSphere != null) {
            this.boundingSphere = new BoundingSphere(tileInfo.boundingSphere);
        }
    }
}

/*
 * Tile source description fixed to the THREEDTILES type, extending the SMTiles description with
 * optional S3 connection details. Every constructor assigns the type, getType always answers
 * THREEDTILES, and setType refuses any other type.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;

public class ThreeDTilesTileSourceInfo extends SMTilesTileSourceInfo {
    
    private static final long serialVersionUID = 1L;
    private S3ConnectionInfo s3ConnectionInfo;

    public ThreeDTilesTileSourceInfo() {
        super();
        assignType(TileSourceType.THREEDTILES);
    }

    public ThreeDTilesTileSourceInfo(String workspace) {
        super(workspace);
        assignType(TileSourceType.THREEDTILES);
    }

    /**
     * Only this constructor sets the S3 connection; the other two leave it null.
     */
    public ThreeDTilesTileSourceInfo(String workspace, S3ConnectionInfo s3ConnectionInfo) {
        super(workspace);
        this.s3ConnectionInfo = s3ConnectionInfo;
        assignType(TileSourceType.THREEDTILES);
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.THREEDTILES;
    }

    @Override
    public void setType(TileSourceType type) {
        // Any other type, including null, throws IllegalArgumentException, because equals is false
        // for them.
        if (!TileSourceType.THREEDTILES.equals(type)) {
            throw new IllegalArgumentException();
        }
        assignType(type);
    }

    public S3ConnectionInfo getS3ConnectionInfo() {
        return s3ConnectionInfo;
    }

}

/*
 * Reads and writes tileset bytes, including the config, through an S3DataOperator. Read errors
 * become null and write errors become PutTileFailedException.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.S3DataOperator;

public class RealspaceImageForS3Tileset extends RealspaceImageTilesetBase {

    private S3DataOperator dataOperator;

    public RealspaceImageForS3Tileset(String config, S3DataOperator dataOperator) {
        super(config);
        this.dataOperator = dataOperator;
        // Runs after dataOperator is assigned, because getConfigBytes reads the config path
        // through it.
        metaData = initMetadata(getConfigBytes());
    }

    @Override
    public byte[] getConfigBytes() {
        return getData(config);
    }

    @Override
    protected void writeDataToFile(String tileUrl, byte[] tileData) throws PutTileFailedException {
        // Write errors are logged and rethrown, so put reports the failure instead of leaving the
        // tile silently missing.
        try {
            dataOperator.writeEntitiesDataFromByteArray(tileUrl, tileData);
        } catch (Exception e) {
            locLogger.error(e.getMessage(), e);
            throw new PutTileFailedException(e.getMessage(), e);
        }

    }

    @Override
    protected byte[] getData(String tileUrl) {
        // Read failures are logged at info level and return null instead of throwing.
        byte[] data = null;
        try {
            data = dataOperator.readEntitiesDataToByteArray(tileUrl);
        } catch (Exception e) {
            locLogger.info(e.getMessage(), e);
        }
        return data;
    }

}

/*
 * Tile source whose type is fixed to OSGB. Each constructor assigns OSGB, getType() returns OSGB
 * whatever is stored, and setType() throws IllegalArgumentException for any other type. The S3
 * connection info is set only through the two-argument constructor and can only be read
 * afterwards.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;

public class OSGBTileSourceInfo extends SMTilesTileSourceInfo {

	private static final long serialVersionUID = 1L;

	private S3ConnectionInfo s3ConnectionInfo;

	public OSGBTileSourceInfo() {
		assignType(TileSourceType.OSGB);
	}

	public OSGBTileSourceInfo(String outputPath) {
		super(outputPath);
		assignType(TileSourceType.OSGB);
	}

	public OSGBTileSourceInfo(String outputPath, S3ConnectionInfo s3ConnectionInfo) {
		super(outputPath);
		this.s3ConnectionInfo = s3ConnectionInfo;
		assignType(TileSourceType.OSGB);
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.OSGB;
	}

	@Override
	public void setType(TileSourceType type) {
		if (!TileSourceType.OSGB.equals(type)) {
			throw new IllegalArgumentException();
		}
		assignType(type);
	}

	public S3ConnectionInfo getS3ConnectionInfo() {
		return s3ConnectionInfo;
	}

}

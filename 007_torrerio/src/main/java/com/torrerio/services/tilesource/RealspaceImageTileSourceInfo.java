/*
 * Describes a realspace image tile source as an SMTiles tile source whose type stays
 * REALSPACEIMAGE, optionally with S3 connection details. Each constructor assigns the type,
 * getType returns it as a constant, and setType throws IllegalArgumentException for any other
 * value, null included.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.S3ConnectionInfo;

public class RealspaceImageTileSourceInfo extends SMTilesTileSourceInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the two-argument constructor; otherwise null.
	 */
	private S3ConnectionInfo s3ConnectionInfo;
	
	public RealspaceImageTileSourceInfo() {
		assignType(TileSourceType.REALSPACEIMAGE);
	}
	
	public RealspaceImageTileSourceInfo(String dataSource) {
		super(dataSource);
		assignType(TileSourceType.REALSPACEIMAGE);
	}
	
	public RealspaceImageTileSourceInfo(String dataSource, S3ConnectionInfo info) {
		super(dataSource);
		this.s3ConnectionInfo = info;
		assignType(TileSourceType.REALSPACEIMAGE);
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.REALSPACEIMAGE;
	}

	@Override
	public void setType(TileSourceType type) {
		if (!TileSourceType.REALSPACEIMAGE.equals(type)) {
			throw new IllegalArgumentException();
		}
		assignType(type);
	}
	
	public S3ConnectionInfo getS3ConnectionInfo() { return this.s3ConnectionInfo; }
}

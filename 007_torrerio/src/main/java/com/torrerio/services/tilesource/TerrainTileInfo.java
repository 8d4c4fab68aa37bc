/*
 * Terrain tile holding raw bytes; both constructors fix the tile type to Terrain, and the full
 * constructor also sets the data and the creation time.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

/**
 * 地形瓦片。
 */
public class TerrainTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = 1L;

	public TerrainTileInfo() {
		this.setType(TileType.Terrain);
	}

	public TerrainTileInfo(Tile tile, byte[] tileData, long createTime) {
		super(tile);
		this.setType(TileType.Terrain);
		this.tileData = tileData;
		this.createTime = createTime;
	}
}

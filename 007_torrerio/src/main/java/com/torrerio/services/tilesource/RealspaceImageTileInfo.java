/*
 * Carries one realspace image tile: the tile position inherited from TileInfo plus its raw bytes
 * and creation time, with the type pinned to RealspaceImage.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RealspaceImageTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = 2438040202236841052L;

	public RealspaceImageTileInfo() {
	}

	/**
	 * The bytes are cloned, so later edits to the caller's array do not reach this object; with
	 * null, tileData is left unset.
	 */
	public RealspaceImageTileInfo(Tile tile, byte[] tileData, long createTime) {
		super(tile);
		if (tileData != null) {
			this.tileData = tileData.clone();
		}
		this.createTime = createTime;
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1121, 1123);
		builder.append(super.hashCode());
		builder.append(tileData);
		builder.append(createTime);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (!(o instanceof RealspaceImageTileInfo)) {
			return false;
		}

		RealspaceImageTileInfo arg = (RealspaceImageTileInfo) o;
		// EqualsBuilder compares byte arrays element by element, as HashCodeBuilder hashes them,
		// so equal contents match even in different arrays.
		return new EqualsBuilder().append(this.tileData, arg.tileData).append(this.createTime, arg.createTime)
				.isEquals()
				&& super.equals(o);

	}

	@Override
	public void setType(TileType type) {
		if (!TileType.RealspaceImage.equals(type)) {
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}

	@Override
	public TileType getType() {
		return TileType.RealspaceImage;
	}

}

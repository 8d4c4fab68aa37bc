/*
 * Tile info whose data is a byte array, extended with a name, a bounding sphere, a bounding box
 * and sub-tiles. The no-argument constructor and the tile constructor both set the type to OSGB.
 * The copy constructor creates new sphere and box objects and leaves the sub-tile array unset.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OSGBTileInfo extends TileInfo<byte[]> {

	private static final long serialVersionUID = 1L;

	public String tileName;

	public BoundingSphere boundingSphere;

	public BoundingBox boundingBox;

	public OSGBSubTileInfo[] osgbSubTileInfos;

	public OSGBTileInfo() {
		this.setType(TileType.OSGB);

	}

	public OSGBTileInfo(OSGBTileInfo src) {
		super(src);
		this.tileName = src.tileName;
		// New sphere and box objects are built only when the source has them, so the copy never
		// shares them with the source.
		if (src.boundingSphere != null) {
			this.boundingSphere = new BoundingSphere(src.boundingSphere);
		}
		if (src.boundingBox != null) {
			this.boundingBox = new BoundingBox(src.boundingBox);
		}

	}

	public OSGBTileInfo(Tile tile, byte[] data, long createTime) {
		super(tile);
		if (data != null) {
			// The data is cloned, so later writes to the caller's array do not reach this tile.
			// Null data leaves tileData untouched.
			this.tileData = data.clone();
		}
		this.createTime = createTime;
		this.setType(TileType.OSGB);

	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (getClass() != obj.getClass()) {
			return false;
		}
		OSGBTileInfo tileInfo = (OSGBTileInfo) obj;

		// Only these four fields are compared, so tile data, create time and other inherited state
		// do not affect equality. The sub-tile array is compared element by element.
		return new EqualsBuilder()
				.append(this.boundingSphere, tileInfo.boundingSphere)
				.append(this.osgbSubTileInfos, tileInfo.osgbSubTileInfos)
				.append(this.tileName, tileInfo.tileName)
				.append(this.boundingBox, tileInfo.boundingBox)
				.isEquals();
	}

	@Override
	public int hashCode() {

		HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
		builder.append(this.boundingSphere);
		builder.append(this.osgbSubTileInfos);
		builder.append(this.tileName);
		builder.append(this.boundingBox);
		return builder.toHashCode();
	}

}

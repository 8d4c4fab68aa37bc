/*
 * Plain holder for one sub-tile: its z, level and number strings and its raw bytes. equals
 * compares tileData by content through EqualsBuilder's array handling, and hashCode hashes the
 * same four fields. Two instances holding identical bytes in separate arrays therefore compare and
 * hash equal.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OSGBSubTileInfo {

	public String z;
	public String level;
	public String number;
	public byte[] tileData;

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (getClass() != obj.getClass()) {
			return false;
		}
		OSGBSubTileInfo sub = (OSGBSubTileInfo) obj;
		return new EqualsBuilder().append(this.z, sub.z).append(this.level, sub.level)
				.append(this.number, sub.number).append(this.tileData, sub.tileData).isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
		builder.append(this.z);
		builder.append(this.level);
		builder.append(this.number);
		builder.append(this.tileData);
		return builder.toHashCode();
	}
}

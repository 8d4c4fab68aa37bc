/*
 * Value object for one OSGB scale level, compared by value, caption and tileWidth.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OsgbScale {
	public double value;
	public int caption;
	public double tileWidth;
	
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		// The getClass comparison means a subclass never equals an OsgbScale; EqualsBuilder
		// compares doubles by bit pattern, so NaN equals NaN but 0.0 differs from -0.0.
		if (getClass() != obj.getClass()) {
			return false;
		}
		OsgbScale others = (OsgbScale) obj;

		return new EqualsBuilder().append(this.value, others.value)
				.append(this.caption, others.caption)
				.append(this.tileWidth, others.tileWidth).isEquals();
	}

	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1321, 1323);
		builder.append(this.value);
		builder.append(this.caption);
		builder.append(this.tileWidth);

		return builder.toHashCode();
	}
}

/*
 * Holds a login popup's width and height as nullable Integers, with a copy constructor and
 * value-based equals and hashCode over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalLoginPopup {
	public Integer width;
	public Integer height;

	public IportalLoginPopup() {

	}

	public IportalLoginPopup(IportalLoginPopup copy) {
		if (null != copy) {
			this.width = copy.width;
			this.height = copy.height;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The class check runs first, so null and subclass instances are rejected before the
		// identity shortcut. An object with both sizes null equals another with both sizes null.
		if (null == obj || this.getClass() != obj.getClass()) {
			return false;
		}
		if (this == obj) {
			return true;
		}

		IportalLoginPopup that = (IportalLoginPopup) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.width, that.width).append(this.height, that.height);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashBuilder = new HashCodeBuilder(2020111909, 2020111911);
		hashBuilder.append(this.width).append(this.height);

		return hashBuilder.toHashCode();
	}

}

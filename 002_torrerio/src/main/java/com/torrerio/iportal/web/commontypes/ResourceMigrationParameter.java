/*
 * Holds two user names, fromUser and toUser, and is Serializable. Equality and hashing use both
 * names.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceMigrationParameter implements Serializable {
	/**
	 * Java serialization rejects a stream whose UID differs, so keep this value when fields change
	 * only in compatible ways.
	 */
	private static final long serialVersionUID = -6719301839885387298L;

	public String fromUser;
	public String toUser;
	
	public ResourceMigrationParameter() {}
	
	public ResourceMigrationParameter(String fromUser, String toUser) {
		this.fromUser = fromUser;
		this.toUser = toUser;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		ResourceMigrationParameter otherObject = (ResourceMigrationParameter) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// Direction matters: (a, b) and (b, a) are unequal.
		builder.append(this.fromUser, otherObject.fromUser);
		builder.append(this.toUser, otherObject.toUser);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1717268237, 1201098847);
		builder.append(this.fromUser);
		builder.append(this.toUser);
		return builder.toHashCode();
	}

}

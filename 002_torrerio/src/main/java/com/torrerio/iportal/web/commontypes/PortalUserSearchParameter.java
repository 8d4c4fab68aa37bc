/*
 * Adds department ids and the requesting user to the inherited user search parameter, and includes
 * both in equality and hashing on top of the parent's own comparison.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PortalUserSearchParameter extends com.torrerio.services.security.UserSearchParameter {
	private static final long serialVersionUID = 2017010511L;
	/**
	 * Transient, so Java serialization skips it and a deserialized copy holds null here, yet
	 * equals and hashCode still compare it.
	 */
	public transient List<Integer> departmentIds;
	public User currentUser;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes, so an instance never equals a parent or subclass object.
		if (o == null || getClass() != o.getClass()) return false;
		PortalUserSearchParameter that = (PortalUserSearchParameter) o;
		return new EqualsBuilder()
				.appendSuper(super.equals(o))
				.append(departmentIds, that.departmentIds)
				.append(currentUser, that.currentUser)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1011, 1013)
				.appendSuper(super.hashCode())
				.append(departmentIds)
				.append(currentUser)
				.toHashCode();
	}
}

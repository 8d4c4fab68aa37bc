/*
 * Chooses who may authorize access to a resource: the owner only, or both the owner and
 * administrators.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceAuthorizationSetting {
	public enum Authorizer {
		// 资源的所有者
		OWNER_ONLY,
		// 资源的所有者和管理员
		ADMIN_AND_OWNER
	}

	/**
	 * Holds a single Authorizer value, which stays null until it is set or copied.
	 */
	public Authorizer authorizers;

	public ResourceAuthorizationSetting() {
	}

	/**
	 * A null rhs leaves authorizers null instead of throwing.
	 */
	public ResourceAuthorizationSetting(ResourceAuthorizationSetting rhs) {
		if (rhs != null) {
			this.authorizers = rhs.authorizers;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The null and class test runs before the identity test. Either order gives the same
		// result.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		ResourceAuthorizationSetting rhs = (ResourceAuthorizationSetting) obj;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.authorizers, rhs.authorizers);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2021070613, 2021070615);
		hashCodeBuilder.append(this.authorizers);
		return hashCodeBuilder.toHashCode();
	}
}

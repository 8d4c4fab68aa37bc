/*
 * A serializable permission set of a role: a publish flag plus two MixedPermissions, one for
 * instance access and one for component management. The copy constructor duplicates each non-null
 * MixedPermissions. equals, hashCode and toString all use the same three fields, so objects that
 * are equal also hash alike.
 */
package com.torrerio.services.security;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RolePermissions implements Serializable {

	private static final long serialVersionUID = -2465225786522813164L;

	public boolean publishEnabled = false;

	public MixedPermissions instanceAccessPermissions;

	public MixedPermissions componentManagerPermissions;

	public RolePermissions() {
	}

	public RolePermissions(RolePermissions that) {
		// A null source is rejected instead of producing an empty copy.
		if (that == null) {
			throw new IllegalArgumentException("rolePermissions null");
		}
		this.publishEnabled = that.publishEnabled;
		if (that.instanceAccessPermissions != null) {
			this.instanceAccessPermissions = new MixedPermissions(that.instanceAccessPermissions);
		}
		if (that.componentManagerPermissions != null) {
			this.componentManagerPermissions = new MixedPermissions(that.componentManagerPermissions);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Also returns false for null, because instanceof is false for null.
		if (!(obj instanceof RolePermissions)) {
			return false;
		}

		RolePermissions other = (RolePermissions) obj;
		return (new EqualsBuilder().append(this.publishEnabled, other.publishEnabled)
				.append(this.instanceAccessPermissions, other.instanceAccessPermissions)
				.append(this.componentManagerPermissions, other.componentManagerPermissions)).isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both numbers to be odd and non-zero. Changing them changes
		// every hash value but not equality.
		return (new HashCodeBuilder(1304210435, 1304210437).append(this.publishEnabled)
				.append(this.instanceAccessPermissions).append(this.componentManagerPermissions)).toHashCode();
	}

	@Override
	public String toString() {
		// Static fields are skipped by default, so the output lists only the three permission
		// fields.
		return ReflectionToStringBuilder.toString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}

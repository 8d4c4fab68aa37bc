/*
 * Identifies a resource by type and id alone. Equality and hashing use just these two fields, so
 * instances work as keys in sets and maps.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceEntityBase {
	public ResourceEntity.ResourceType resourceType;
	public Integer resourceId;

	public ResourceEntityBase() {
	}

	public ResourceEntityBase(ResourceEntity.ResourceType resourceType, Integer resourceId) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
	}

	@Override
	public boolean equals(Object obj) {
		// Exact class is required, so a subclass with the same type and id is never equal.
		// Example: two (MAP, 5) instances are equal and hash alike, but (MAP, 5) and (SCENE, 5)
		// are not equal.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		ResourceEntityBase otherObject = (ResourceEntityBase) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.resourceType, otherObject.resourceType);
		builder.append(this.resourceId, otherObject.resourceId);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1887854715, 1728189077);
		builder.append(this.resourceType);
		builder.append(this.resourceId);
		return builder.toHashCode();
	}
}

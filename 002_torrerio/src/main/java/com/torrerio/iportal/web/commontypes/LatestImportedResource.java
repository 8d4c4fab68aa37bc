/*
 * Records the result of importing one resource: its type and id, whether the import succeeded, and
 * an error message. Equality and hashing cover all four fields, so equal records always hash
 * alike.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LatestImportedResource {
	public ResourceEntity.ResourceType resourceType;
	public Integer resourceId;
	public Boolean isImportSucceed;
	public String errorMsg;

	public LatestImportedResource() {
	}

	/**
	 * Sets only the type and the flag. resourceId and errorMsg stay null until they are assigned
	 * directly.
	 */
	public LatestImportedResource(ResourceEntity.ResourceType resourceType, Boolean isImportSucceed) {
		this.resourceType = resourceType;
		this.isImportSucceed = isImportSucceed;
	}

	/**
	 * Exact class match is required, so a subclass is never equal to this class. A null field
	 * equals only a null field.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object.getClass() == this.getClass()) {
			if (object == this) {
				equal = true;
			} else {
				LatestImportedResource latestImportedResource = (LatestImportedResource) object;
				EqualsBuilder equalsBuilder = new EqualsBuilder();
				equalsBuilder.append(this.resourceType, latestImportedResource.resourceType).append(this.resourceId, latestImportedResource.resourceId)
						.append(this.isImportSucceed, latestImportedResource.isImportSucceed).append(this.errorMsg, latestImportedResource.errorMsg);
				equal = equalsBuilder.isEquals();
			}
		}
		return equal;
	}

	/**
	 * Uses the same fields as equals. The seeds must stay odd and non-zero for HashCodeBuilder to
	 * accept them.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2045337481, 1859131973);
		hashCodeBuilder.append(this.resourceType).append(this.resourceId).append(this.isImportSucceed).append(this.errorMsg);
		return hashCodeBuilder.toHashCode();
	}
}

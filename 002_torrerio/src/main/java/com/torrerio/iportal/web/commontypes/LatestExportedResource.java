/*
 * Records the result of exporting one resource: its type and id, whether the export succeeded, and
 * an error message. Two records are equal when all four fields match, and equal records produce
 * the same hash code.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LatestExportedResource {
	public ResourceEntity.ResourceType resourceType;
	public Integer resourceId;
	public Boolean isExportSucceed;
	public String errorMsg;

	public LatestExportedResource() {
	}

	/**
	 * Leaves errorMsg null, so a failed export needs its message assigned afterwards.
	 */
	public LatestExportedResource(ResourceEntity.ResourceType resourceType, Integer resourceId, Boolean isExportSucceed) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
		this.isExportSucceed = isExportSucceed;
	}

	/**
	 * Comparing getClass() means a subclass instance is never equal to this class. A null argument
	 * yields false. EqualsBuilder compares each pair of fields null-safely.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equal = false;
		if (object != null && object.getClass() == this.getClass()) {
			if (object == this) {
				equal = true;
			} else {
				LatestExportedResource latestExportedResource = (LatestExportedResource) object;
				EqualsBuilder equalsBuilder = new EqualsBuilder();
				equalsBuilder.append(this.resourceType, latestExportedResource.resourceType).append(this.resourceId, latestExportedResource.resourceId)
						.append(this.isExportSucceed, latestExportedResource.isExportSucceed).append(this.errorMsg, latestExportedResource.errorMsg);
				equal = equalsBuilder.isEquals();
			}
		}
		return equal;
	}

	/**
	 * Hashes the same four fields that equals compares. HashCodeBuilder requires both seeds to be
	 * odd and non-zero, or it throws.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1107267739, 2018343207);
		hashCodeBuilder.append(this.resourceType).append(this.resourceId).append(this.isExportSucceed).append(this.errorMsg);
		return hashCodeBuilder.toHashCode();
	}
}

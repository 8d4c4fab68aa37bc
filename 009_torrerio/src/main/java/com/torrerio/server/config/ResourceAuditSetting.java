/*
 * Per-resource-type audit switch: the type name, whether auditing is on, and a string naming the
 * audited attributes. Instances compare by value over all three fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceAuditSetting implements Serializable {
	public String resourceType;
	public boolean enableAudit;
	public String auditedAttributes;

	public ResourceAuditSetting() {
	}

	public ResourceAuditSetting(final String resourceType,final boolean enableAudit,final String auditedAttributes) {
		this.resourceType = resourceType;
		this.enableAudit = enableAudit;
		this.auditedAttributes = auditedAttributes;
	}

	@Override
	public boolean equals(final Object obj) {
		// Checks null first, then identity, then exact class, so a subclass never compares equal
		// to this class.
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResourceAuditSetting other = (ResourceAuditSetting) obj;
		final EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.resourceType,other.resourceType);
		builder.append(this.enableAudit,other.enableAudit);
		builder.append(this.auditedAttributes,other.auditedAttributes);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal settings hash alike. Changing the seeds
		// changes every hash value.
		final HashCodeBuilder builder = new HashCodeBuilder(1339975367,1693764857);
		builder.append(this.resourceType);
		builder.append(this.enableAudit);
		builder.append(this.auditedAttributes);
		return builder.toHashCode();
	}
}

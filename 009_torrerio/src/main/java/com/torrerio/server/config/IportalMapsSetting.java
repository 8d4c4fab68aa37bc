/*
 * Holds map settings: the showBatchAddMaps and allowMapAudit flags and an auditedAttributes
 * string. Three constructors give defaults, the two flags alone, or a full copy. Equals and
 * hashCode cover all three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalMapsSetting {
	public boolean showBatchAddMaps;
	public boolean allowMapAudit;
	public String auditedAttributes;

	public IportalMapsSetting() {
	}

	/**
	 * auditedAttributes stays null here. An object built this way therefore equals another only if
	 * the other's auditedAttributes is also null.
	 */
	public IportalMapsSetting(boolean showBatchAddMaps, boolean allowMapAudit) {
		this.showBatchAddMaps = showBatchAddMaps;
		this.allowMapAudit = allowMapAudit;
	}

	public IportalMapsSetting(IportalMapsSetting mapsSetting) {
		if (mapsSetting != null) {
			this.showBatchAddMaps = mapsSetting.showBatchAddMaps;
			this.allowMapAudit = mapsSetting.allowMapAudit;
			this.auditedAttributes = mapsSetting.auditedAttributes;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof IportalMapsSetting)) {
			return false;
		}

		IportalMapsSetting that = (IportalMapsSetting) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// The boolean flags compare by value. auditedAttributes uses String equals, where null
		// matches only null.
		equalsBuilder.append(this.showBatchAddMaps, that.showBatchAddMaps)
				.append(this.allowMapAudit, that.allowMapAudit)
				.append(this.auditedAttributes, that.auditedAttributes);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashBuilder = new HashCodeBuilder(2014112405, 2014112407);
		hashBuilder.append(this.showBatchAddMaps);
		hashBuilder.append(this.allowMapAudit);
		hashBuilder.append(this.auditedAttributes);
		return hashBuilder.toHashCode();
	}

}

/*
 * Holds key quota defaults: defaultMaxCount and its type, an allowQuotaAudit flag, and
 * userDefaultMaxKeySum, which starts at -1. Copying, equals and hashCode each walk the same four
 * fields in the same order, so a new field must be added to all three.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalKeyConfig {

	public Integer defaultMaxCount;
	public String defaultMaxCountType;
	public Boolean allowQuotaAudit;
	public Integer userDefaultMaxKeySum = -1;

	public IportalKeyConfig() {
	}

	/**
	 * With a null source the first three fields stay null and userDefaultMaxKeySum keeps -1.
	 */
	public IportalKeyConfig(IportalKeyConfig copy) {
		if (null != copy) {
			this.defaultMaxCount = copy.defaultMaxCount;
			this.defaultMaxCountType = copy.defaultMaxCountType;
			this.allowQuotaAudit = copy.allowQuotaAudit;
			this.userDefaultMaxKeySum = copy.userDefaultMaxKeySum;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (null == obj || this.getClass() != obj.getClass()) {
			return false;
		}

		IportalKeyConfig iportalKeyConfig = (IportalKeyConfig) obj;
		EqualsBuilder builder = new EqualsBuilder();

		// Boxed fields compare with equals, so two null defaultMaxCount values count as equal,
		// while null and 5 do not.
		builder.append(this.defaultMaxCount, iportalKeyConfig.defaultMaxCount);
		builder.append(this.defaultMaxCountType, iportalKeyConfig.defaultMaxCountType);
		builder.append(this.allowQuotaAudit, iportalKeyConfig.allowQuotaAudit);
		builder.append(this.userDefaultMaxKeySum, iportalKeyConfig.userDefaultMaxKeySum);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(202003171, 202003173);

		builder.append(this.defaultMaxCount);
		builder.append(this.defaultMaxCountType);
		builder.append(this.allowQuotaAudit);
		builder.append(this.userDefaultMaxKeySum);
		return builder.toHashCode();
	}
}

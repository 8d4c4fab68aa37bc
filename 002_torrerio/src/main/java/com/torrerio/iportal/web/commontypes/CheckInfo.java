/*
 * Holds a review outcome: status, reason, reviewer name and review time. Equality and hash cover
 * exactly these four fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Title: CheckInfo</p>
 * <p>Description:审核信息基类</p>
 */
public class CheckInfo {
	public CheckStatus checkStatus;
	public String verifyReason;
	public String checkUser;
	public Long checkTime;

	@Override
	public int hashCode() {
		int seedOne = 10421531;
		int seedTwo = 10424715;
		// 建造校验码
		HashCodeBuilder builder = new HashCodeBuilder(seedOne, seedTwo);
		builder.append(this.checkStatus);
		builder.append(this.verifyReason);
		builder.append(this.checkUser);
		builder.append(this.checkTime);

		return builder.toHashCode();
	}
	@Override
	public boolean equals(Object obj) {
		// A subclass instance never equals a plain CheckInfo, because the classes differ even when
		// the fields match.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		CheckInfo rhs = (CheckInfo) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.checkStatus, rhs.checkStatus);
		equalsBuilder.append(this.checkUser, rhs.checkUser);
		equalsBuilder.append(this.verifyReason, rhs.verifyReason);
		// The order here differs from hashCode, but the same four fields are used in both, so
		// equal objects still hash alike.
		equalsBuilder.append(this.checkTime, rhs.checkTime);
		return equalsBuilder.isEquals();

	}
}

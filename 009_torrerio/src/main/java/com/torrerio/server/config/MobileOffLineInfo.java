/*
 * Plain bean holding an app id, start and end dates, an authority code, a client description and a
 * ClientType, with value equality over all six fields. The dates are kept as strings, and nothing
 * here parses, checks or orders them.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MobileOffLineInfo {
	private String appId;
	private String startDate;
	private String endDate;
	private String authorityCode;
	private String clientDesc;
	private ClientType type;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getAuthorityCode() {
		return authorityCode;
	}

	public void setAuthorityCode(String authorityCode) {
		this.authorityCode = authorityCode;
	}

	public String getClientDesc() {
		return clientDesc;
	}

	public void setClientDesc(String clientDesc) {
		this.clientDesc = clientDesc;
	}

	public ClientType getType() {
		return this.type;
	}

	public void setType(ClientType type) {
		this.type = type;
	}

	/**
	 * Two entries are equal when all six fields match, with strings compared by content. Because
	 * the check uses instanceof, an instance of a subclass can also compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MobileOffLineInfo)) {
			return false;
		}
		MobileOffLineInfo mobileOffLineInfo = (MobileOffLineInfo) obj;
		return new EqualsBuilder()
				.append(appId, mobileOffLineInfo.appId)
				.append(startDate, mobileOffLineInfo.startDate)
				.append(endDate, mobileOffLineInfo.endDate)
				.append(authorityCode, mobileOffLineInfo.authorityCode)
				.append(clientDesc, mobileOffLineInfo.clientDesc)
				.append(this.type,mobileOffLineInfo.type)
				.isEquals();
	}

	/**
	 * Hashes the same six fields that equals compares, so equal entries hash alike; the method is
	 * final, so a subclass cannot change it.
	 */
	@Override
	public final int hashCode() {
		return new HashCodeBuilder(101, 103).append(endDate).append(appId).append(startDate).append(authorityCode)
				.append(type).append(clientDesc).toHashCode();
	}
}

/*
 * Plain bean for an offline request, holding a uuid, a license period string, a client description
 * and a ClientType, with equality and hashing over those four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MobileOffLineRequestInfo {
	private String uuid;
	private String licensePeriod;
	private String clientDesc;
	private ClientType type;
	
	public ClientType getType() {
		return type;
	}

	public void setType(ClientType type) {
		this.type = type;
	}

	public String getClientDesc() {
		return clientDesc;
	}

	public void setClientDesc(String clientDesc) {
		this.clientDesc = clientDesc;
	}

	/**
	 * JavaBeans introspection keeps a leading pair of capitals unchanged, so these accessors form
	 * a property named UUID rather than uuid.
	 */
	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uUID) {
		uuid = uUID;
	}

	public String getLicensePeriod() {
		return licensePeriod;
	}

	public void setLicensePeriod(String licensePeriod) {
		this.licensePeriod = licensePeriod;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MobileOffLineRequestInfo)) {
			return false;
		}
		MobileOffLineRequestInfo mobileOffLineRequestInfo = (MobileOffLineRequestInfo) obj;
		return new EqualsBuilder()
				.append(uuid, mobileOffLineRequestInfo.uuid)
				.append(clientDesc, mobileOffLineRequestInfo.clientDesc)
				.append(licensePeriod, mobileOffLineRequestInfo.licensePeriod)
				.append(type,mobileOffLineRequestInfo.type)
				.isEquals();
	}

	/**
	 * Hashes the same four fields that equals compares, so equal requests give equal hash codes.
	 */
	@Override
	public final int hashCode() {
		return new HashCodeBuilder(101, 103).append(uuid).append(licensePeriod).append(type)
				.append(clientDesc).toHashCode();
	}
}

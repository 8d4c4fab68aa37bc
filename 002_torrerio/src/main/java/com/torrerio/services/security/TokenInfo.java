/*
 * Holds the fields decoded from a token; equality and hashing cover all five fields, so two
 * decodes of the same token compare equal even when some fields are null.
 */
package com.torrerio.services.security;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>合法Token内含的信息实体类，Username,过期时间和客户端标识可能为空且隐藏，所以重写hashCode和Equals</p>
 */
public class TokenInfo implements Serializable {
	private static final long serialVersionUID = 481693195289793536L;

	public String userName = null;

	public ClientIdentifyType clientType = null;

	public String ip = null;

	public String refererURL = null;

	/**
	 * Absolute expiry instant in epoch milliseconds, compared against System.currentTimeMillis()
	 * when the token is used.
	 */
	public long expirationTimeMillis;

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Exact class match, so a subclass instance never equals a TokenInfo.
		if (obj.getClass() != getClass()) {
			return false;
		}
		TokenInfo rhs = (TokenInfo) obj;
		return new EqualsBuilder().append(userName, rhs.userName).append(expirationTimeMillis, rhs.expirationTimeMillis)
				.append(clientType, rhs.clientType).append(refererURL, rhs.refererURL).append(ip, rhs.ip).isEquals();
	}

	@Override
	public int hashCode() {
		// Field order matches equals, so equal objects give equal hashes.
		return new HashCodeBuilder(1125, 1127).append(userName).append(expirationTimeMillis).append(clientType)
				.append(refererURL).append(ip).toHashCode();
	}

}

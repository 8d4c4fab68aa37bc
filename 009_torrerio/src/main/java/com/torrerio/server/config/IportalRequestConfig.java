/*
 * Holds one int connection timeout, with a copy constructor and equals and hashCode over that
 * single value.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalRequestConfig {
	public int connectTimeout;

	public IportalRequestConfig() {

	}

	/**
	 * A null source leaves connectTimeout at the int default of 0.
	 */
	public IportalRequestConfig(IportalRequestConfig copy) {
		if (null != copy) {
			this.connectTimeout = copy.connectTimeout;
		}
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(2020121813, 2020121815);
		hashCode.append(this.connectTimeout);
		return hashCode.toHashCode();
	}

	@Override
	public boolean equals(Object objToEqual) {
		// Because getClass is compared, a subclass instance never equals this one. The identity
		// check runs only after this test.
		if (null == objToEqual || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		IportalRequestConfig that = (IportalRequestConfig) objToEqual;
		EqualsBuilder equals = new EqualsBuilder();
		equals.append(this.connectTimeout, that.connectTimeout);
		return equals.isEquals();
	}
}

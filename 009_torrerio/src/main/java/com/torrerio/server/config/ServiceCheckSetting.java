/*
 * Holds the single-service and batch status-check intervals as strings, with no parsing or unit
 * handling. It offers a copy constructor, plus equality and hashing over both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceCheckSetting {

	public ServiceCheckSetting() {
		super();
	}

	public ServiceCheckSetting(
			ServiceCheckSetting serviceCheckSetting) {
		// With a null argument, both intervals are left null, which matches what the default
		// constructor produces.
		if (null != serviceCheckSetting) {
			this.singleCheckInterval = serviceCheckSetting.singleCheckInterval;
			this.batchCheckInterval = serviceCheckSetting.batchCheckInterval;
		}
	}

	/**
	 * 单服务状态校验间隔
	 */
	public String singleCheckInterval;

	/**
	 * 批量服务状态校验间隔
	 */
	public String batchCheckInterval;

	@Override
	public boolean equals(Object objToEqual) {
		// The exact-class test makes equality unavailable across subclasses. Both string fields
		// are then compared in a way that is safe with null.
		if (null == objToEqual || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		ServiceCheckSetting equalTo = (ServiceCheckSetting) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.singleCheckInterval, equalTo.singleCheckInterval);
		builder.append(this.batchCheckInterval, equalTo.batchCheckInterval);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both intervals are hashed, in the same order that equals compares them. This keeps the
		// two methods consistent.
		HashCodeBuilder builder = new HashCodeBuilder(111, 113);
		builder.append(this.singleCheckInterval);
		builder.append(this.batchCheckInterval);
		return builder.toHashCode();
	}
}

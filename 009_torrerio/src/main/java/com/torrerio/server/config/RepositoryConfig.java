/*
 * Holds which RepositoryProvider class to use and its RepositorySetting, with fluent setters, a
 * reference-sharing copy, and value equality over both fields.
 */
package com.torrerio.server.config;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RepositoryConfig implements Serializable {
	private static final long serialVersionUID = 5681021410452507854L;

	/**
	 * The provider is stored as a Class object, not as an instance.
	 */
	public Class<? extends RepositoryProvider> impl;
	public RepositorySetting setting;

	public RepositoryConfig() {
	}

	/**
	 * Copies references only, so the copy and rhs share one RepositorySetting object and a change
	 * made through either shows in both.
	 */
	public RepositoryConfig(RepositoryConfig rhs) {
		impl = rhs.impl;
		setting = rhs.setting;
	}

	public final RepositoryConfig copy() {
		return new RepositoryConfig(this);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof RepositoryConfig)) {
			return false;
		}

		RepositoryConfig rhs = (RepositoryConfig) obj;

		// Equality covers impl and setting. The instanceof test lets subclass instances compare
		// equal, but subclasses cannot override equals or hashCode because both are final.
		return new EqualsBuilder().append(this.impl, rhs.impl).append(this.setting, rhs.setting).isEquals();
	}

	@Override
	public final int hashCode() {
		return new HashCodeBuilder(101, 103).append(setting).append(impl).toHashCode();
	}

	/**
	 * Sets impl and returns this, so calls chain as new RepositoryConfig().impl(c).setting(s).
	 */
	public RepositoryConfig impl(Class<? extends RepositoryProvider> impl) {
		this.impl = impl;
		return this;
	}

	public RepositoryConfig setting(RepositorySetting setting) {
		this.setting = setting;
		return this;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}

/*
 * Bundles the search-module and JDBC data-server sub-configs, with a copy constructor and value
 * equality over both.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ModulesConfig {
	public static final String ROOTALIASNAME = "modulesConfig";

	public SearchModuleConfig searchModuleConfig;
	public IportalJDBCDataServerConfig jdbcDataServerConfig;

	public ModulesConfig() {
	}

	/**
	 * A null source leaves both fields null. Otherwise each sub-config is rebuilt through its own
	 * copy constructor, which receives the source field even when that field is null.
	 */
	public ModulesConfig(ModulesConfig copy) {
		if (copy != null) {
			searchModuleConfig = new SearchModuleConfig(copy.searchModuleConfig);
			jdbcDataServerConfig = new IportalJDBCDataServerConfig(copy.jdbcDataServerConfig);
		}
	}

	/**
	 * Overrides default equal
	 */
	@Override
	public boolean equals(Object obj) {
		// Requires exactly the same class, so a subclass instance never equals a ModulesConfig.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		ModulesConfig op = (ModulesConfig) obj;
		EqualsBuilder bb = new EqualsBuilder();
		bb.append(searchModuleConfig, op.searchModuleConfig);
		bb.append(jdbcDataServerConfig, op.jdbcDataServerConfig);
		return bb.isEquals();
	}

	/**
	 * Overrides default hashCode
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder bb = new HashCodeBuilder(2018220205, 2018220207);
		bb.append(searchModuleConfig);
		bb.append(jdbcDataServerConfig);
		return bb.toHashCode();
	}
}

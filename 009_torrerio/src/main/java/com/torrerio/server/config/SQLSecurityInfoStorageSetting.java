/*
 * Security info storage setting for an SQL database reached through a
 * DataSourceConnectionPoolInfo, plus a useStoredAdmin flag. The caller passes in the storage type,
 * so it is not fixed here. Equality depends only on the connection info, and copy returns a new
 * setting that shares the same connection info object.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SQLSecurityInfoStorageSetting extends SecurityInfoStorageSetting {

	private static final long serialVersionUID = 2237091299665615800L;

	public boolean isUseStoredAdmin() {
		return useStoredAdmin;
	}

	public void setUseStoredAdmin(boolean useStoredAdmin) {
		this.useStoredAdmin = useStoredAdmin;
	}

	private DataSourceConnectionPoolInfo connInfo;

	private boolean useStoredAdmin;

	public SQLSecurityInfoStorageSetting() {
	}
	
	/**
	 * Sets the inherited type field, leaving connInfo null and useStoredAdmin false.
	 */
	public SQLSecurityInfoStorageSetting (SecurityInfoStorageType dbType) {
		this.type = dbType;
	}
	
	public SQLSecurityInfoStorageSetting(DataSourceConnectionPoolInfo connInfo,boolean useStoredAdmin, SecurityInfoStorageType dbType) {
		this(dbType);
		this.connInfo = connInfo;
		this.useStoredAdmin = useStoredAdmin;
	}

	public DataSourceConnectionPoolInfo getConnInfo() {
		return connInfo;
	}

	public void setConnInfo(DataSourceConnectionPoolInfo connInfo) {
		this.connInfo = connInfo;
	}

	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}

		if (!(objToEqual instanceof SQLSecurityInfoStorageSetting)) {
			return false;
		}

		SQLSecurityInfoStorageSetting rhs = (SQLSecurityInfoStorageSetting) objToEqual;
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Compares only the dbType, jdbcUrl, username and password of connInfo. The useStoredAdmin
		// flag and type do not affect equality, and instanceof lets subclasses compare equal.
		equalsBuilder.append(this.connInfo.dbType, rhs.connInfo.dbType).append(this.connInfo.jdbcUrl, rhs.connInfo.jdbcUrl)
		        .append(this.connInfo.username, rhs.connInfo.username).append(this.connInfo.password, rhs.connInfo.password);

		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000003, 1400000005);
		hashCodeBuilder.append(this.connInfo.dbType).append(this.connInfo.jdbcUrl).append(this.connInfo.username)
		        .append(this.connInfo.password);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public SecurityInfoStorageSetting copy() {
		// The copy holds the same connInfo reference, so changing that object's fields affects
		// both settings.
		return new SQLSecurityInfoStorageSetting(this.connInfo, this.useStoredAdmin,this.type);
	}
}

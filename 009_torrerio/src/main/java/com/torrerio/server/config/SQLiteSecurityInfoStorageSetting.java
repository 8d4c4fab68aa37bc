/*
 * Security info storage setting backed by SQLite, keeping one JDBC URI for the security database
 * and one for the permission database. Every constructor sets type to SQLITE, and createDefault
 * fills in both default URIs. The URIs can be changed through fluent methods or through getters
 * and setters. Equality compares only the two URIs.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SQLiteSecurityInfoStorageSetting extends SecurityInfoStorageSetting {

	/**
	 * These are relative SQLite paths under ./WEB-INF, resolved against the process working
	 * directory when opened.
	 */
	private final static String DEFAULT_SECURITY_FILEURI = "jdbc:sqlite:./WEB-INF/iserver-security.db";// 默认用户文件存储路径
	private final static String DEFAULT_PERMISSION_FILEURI = "jdbc:sqlite:./WEB-INF/iserver-services.db";// 默认用户角色文件存储路径
	private static final long serialVersionUID = 5599036530130895300L;
	public String securityFileURI;
	public String permissionFileURI;

	public SQLiteSecurityInfoStorageSetting() {
		this.type = SecurityInfoStorageType.SQLITE;
	}

	public SQLiteSecurityInfoStorageSetting(String securityFileURI, String permissionFileURI) {
		// Runs the no-argument constructor first so that type is set to SQLITE.
		this();
		this.securityFileURI = securityFileURI;
		this.permissionFileURI = permissionFileURI;
	}

	/**
	 * Fluent form of setSecurityFileURI: it writes securityFileURI and returns this for chaining.
	 */
	public SQLiteSecurityInfoStorageSetting securityFileURL(String securityFileURL) {
		this.securityFileURI = securityFileURL;
		return this;
	}

	public SQLiteSecurityInfoStorageSetting permissionFileURL(String permissionFileURL) {
		this.permissionFileURI = permissionFileURL;
		return this;
	}

	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}

		if (!(objToEqual instanceof SQLiteSecurityInfoStorageSetting)) {
			return false;
		}

		SQLiteSecurityInfoStorageSetting rhs = (SQLiteSecurityInfoStorageSetting) objToEqual;

		EqualsBuilder equalsBuilder = new EqualsBuilder();

		// The type field is not compared, so two settings with the same URIs are equal whatever
		// their type.
		equalsBuilder.append(this.securityFileURI, rhs.securityFileURI).append(this.permissionFileURI, rhs.permissionFileURI);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {

		return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.securityFileURI).append(this.permissionFileURI)
		        .toHashCode();
	}

	@Override
	public SecurityInfoStorageSetting copy() {
		// Goes through the two-argument constructor, so the copy's type is SQLITE even if the
		// original's type was changed.
		return new SQLiteSecurityInfoStorageSetting(this.securityFileURI, this.permissionFileURI);
	}

	public static SQLiteSecurityInfoStorageSetting createDefault() {
		return new SQLiteSecurityInfoStorageSetting(DEFAULT_SECURITY_FILEURI, DEFAULT_PERMISSION_FILEURI);
	}

	public String getSecurityFileURI() {
		return securityFileURI;
	}

	public void setSecurityFileURI(String securityFileURI) {
		this.securityFileURI = securityFileURI;
	}

	public String getPermissionFileURI() {
		return permissionFileURI;
	}

	public void setPermissionFileURI(String permissionFileURI) {
		this.permissionFileURI = permissionFileURI;
	}
}

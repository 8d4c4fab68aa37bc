/*
 * Describes a permission grant on one entity. The base class supplies the entity fields, and this
 * class adds a PermissionType of SEARCH, READ, READWRITE or DELETE. The chosen constructor decides
 * whether the entity is named by name or by id. Equality and hashing extend the base class results
 * with the permission type.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalAuthorizeEntity extends IportalAuthorizeEntityBase {
	public enum PermissionType {
		//搜索/读取/读写/删除
		SEARCH, READ, READWRITE, DELETE;
	}
	
	public PermissionType permissionType;
	
	public IportalAuthorizeEntity() {
	}

	/**
	 * Leaves entityId null. The id-based constructor below leaves entityName null instead.
	 */
	public IportalAuthorizeEntity(EntityType entityType, String entityName,
			PermissionType permType) {
		this.entityType = entityType;
		this.entityName = entityName;
		this.permissionType = permType;
	}

	public IportalAuthorizeEntity(EntityType entityType, Integer entityId,
			PermissionType permType) {
		this.entityType = entityType;
		this.entityId = entityId;
		this.permissionType = permType;
	}

	/**
	 * A null source yields an instance with every field unset rather than an exception.
	 * entityRoles gets a fresh array, so later edits to either object's array never reach the
	 * other.
	 */
	public IportalAuthorizeEntity(IportalAuthorizeEntity copy) {
		if (copy == null) {
			return;
		}
		this.entityType = copy.entityType;
		this.entityName = copy.entityName;
		this.entityId = copy.entityId;
		this.permissionType = copy.permissionType;
		this.aliasName = copy.aliasName;
		if (copy.entityRoles != null) {
			int size = copy.entityRoles.length;
			this.entityRoles = new String[size];
			System.arraycopy(copy.entityRoles, 0, this.entityRoles, 0, size);
		}
	}

	/**
	 * 获取实体访问权限类型
	 * 
	 * @return 权限类型
	 */
	public PermissionType getPermissionType() {
		return permissionType;
	}

	/**
	 * 设置实体访问权限类型
	 * 
	 * @param permissionType
	 *            权限类型
	 */
	public void setPermissionType(PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires both seeds to be odd and throws IllegalArgumentException
		// otherwise.
		HashCodeBuilder builder = new HashCodeBuilder(1723, 1925);
		builder.appendSuper(super.hashCode());
		builder.append(this.permissionType);
		return builder.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Requiring the exact class means a subclass instance never equals this one, which keeps
		// equals symmetric.
		if (obj.getClass() != getClass()) {
			return false;
		}
		IportalAuthorizeEntity rhs = (IportalAuthorizeEntity) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.appendSuper(super.equals(obj));
		builder.append(this.permissionType, rhs.permissionType);
		return builder.isEquals();
	}
}

/*
 * Describes a data permission grant on one entity. It pairs the entity fields inherited from the
 * base class with a DataPermissionType of DOWNLOAD, DELETE or SEARCH. It mirrors the general
 * authorize entity but keeps its own enum, so the two kinds of grant are distinct types.
 * Constructors name the entity by name or by id, and a copy constructor duplicates a grant. Equals
 * and hashCode extend the base class results with the permission type.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/*
 *	数据权限对象 
 */
public class IportalDataAuthorizeEntity extends IportalAuthorizeEntityBase {
	public enum DataPermissionType {
		//下载,删除,查询
		DOWNLOAD,DELETE,SEARCH;
	}
	/*
	 * 	数据权限类型
	 */
	public DataPermissionType dataPermissionType;
	
	public IportalDataAuthorizeEntity() {

	}
	/**
	 * 通过实体名称构造的权限
	 * @param entityType
	 *              实体类型
	 * @param entityName
	 * 		    实体名称
	 * @param dataPermissionType
	 * 		    权限类型
	 */
	public IportalDataAuthorizeEntity(EntityType entityType, String entityName,DataPermissionType dataPermissionType ) {
		// Only entityName is set here, so entityId stays null.
		this.entityType = entityType;
		this.entityName = entityName;
		this.dataPermissionType = dataPermissionType;
	}
	/**
	 * 通过实体ID构造的权限
	 * @param entityType
	 * 	          实体类型
	 * @param entityId
	 * 	          实体ID
	 * @param dataPermissionType
	 * 	          权限类型
	 */
	public IportalDataAuthorizeEntity(EntityType entityType, Integer entityId,DataPermissionType dataPermissionType ) {
		this.entityType = entityType;
		this.entityId = entityId;
		this.dataPermissionType = dataPermissionType;
	}
	
	/*
	 *  拷贝构造函数
	 *  copy : 拷贝的源对象
	 */
	public IportalDataAuthorizeEntity(IportalDataAuthorizeEntity copy) {
		// Returns with every field unset when given null. The role array is copied into a new
		// array, so the two objects never share it.
		if (copy == null) {
			return;
		}
		this.entityType = copy.entityType;
		this.entityName = copy.entityName;
		this.entityId = copy.entityId;
		this.dataPermissionType = copy.dataPermissionType;
		this.aliasName = copy.aliasName;
		if (copy.entityRoles != null) {
			int size = copy.entityRoles.length;
			this.entityRoles = new String[size];
			System.arraycopy(copy.entityRoles, 0, this.entityRoles, 0, size);
		}
	}

	/**
	 * 获取实体访问权限类型
	 * @return 权限类型
	 */
	public DataPermissionType getDataPermissionType() {
		return dataPermissionType;
	}

	/**
	 * 设置实体访问权限类型
	 * @param dataPermissionType
	 * 	          权限类型
	 */
	public void setDataPermissionType(DataPermissionType dataPermissionType) {
		this.dataPermissionType = dataPermissionType;
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(1287, 1289);
		builder.appendSuper(super.hashCode());
		builder.append(this.dataPermissionType);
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
		// The exact-class test keeps equals symmetric. As a result, an IportalAuthorizeEntity with
		// matching base fields never equals this type.
		if (obj.getClass() != getClass()) {
			return false;
		}
		IportalDataAuthorizeEntity rhs = (IportalDataAuthorizeEntity) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.appendSuper(super.equals(obj));
		builder.append(this.dataPermissionType, rhs.dataPermissionType);
		return builder.isEquals();
	}
}

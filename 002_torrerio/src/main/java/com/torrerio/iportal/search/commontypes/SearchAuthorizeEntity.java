/*
 * Records a single access grant on an indexed resource: whether the grantee is a user or a role,
 * who it is, and the permission level. One constructor identifies the grantee by name and the
 * other by ID, and each leaves the remaining identifier null. equals and hashCode cover all four
 * fields, so a grant built by name and one built by ID for the same grantee are not equal.
 */
package com.torrerio.iportal.search.commontypes;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 搜索体授权实体
 *
 */
public class SearchAuthorizeEntity {

	/** 授权实体类型（用户或角色）
	 */
	public IportalAuthorizeEntityBase.EntityType entityType;

	/** 授权实体名称（用户名或角色名）
	 */
	public String entityName;

	/** 授权实体ID
	 */
	public Integer entityId;

	/** 授权水平
	 */
	public String permissionType;

	/**
	 * 无参构造
	 */
	public SearchAuthorizeEntity() {
	}

	/** 使用entityName的构造
	 * @param entityType
	 * @param entityName
	 * @param permissionType
	 */
	public SearchAuthorizeEntity(IportalAuthorizeEntityBase.EntityType entityType, String entityName, String permissionType) {
		// entityId stays null here.
		super();
		this.entityType = entityType;
		this.entityName = entityName;
		this.permissionType = permissionType;
	}

	/** 使用entityId的构造
	 * @param entityType
	 * @param entityId
	 * @param permissionType
	 */
	public SearchAuthorizeEntity(IportalAuthorizeEntityBase.EntityType entityType, Integer entityId, String permissionType) {
		// entityName stays null here.
		super();
		this.entityType = entityType;
		this.entityId = entityId;
		this.permissionType = permissionType;
	}

	/**
	 * 重写equals
	 */
	@Override
	public boolean equals(Object obj) {
		// The exact class check keeps subclasses from ever comparing equal. It runs before the
		// identity test.
		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		SearchAuthorizeEntity rhs = (SearchAuthorizeEntity) obj;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Null fields are compared null-safely, so two grants that both lack a name are equal when
		// the other fields match.
		equalsBuilder.append(entityType, rhs.entityType).append(entityId, rhs.entityId)
				.append(entityName, rhs.entityName).append(permissionType, rhs.permissionType);

		return equalsBuilder.isEquals();
	}

	/**
	 * 重写hashCode
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. The appended fields match equals field
		// for field.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(2018120301, 2018120303);
		hashCodeBuilder.append(entityType)
				.append(entityId).append(entityName).append(permissionType);

		return hashCodeBuilder.toHashCode();
	}
}

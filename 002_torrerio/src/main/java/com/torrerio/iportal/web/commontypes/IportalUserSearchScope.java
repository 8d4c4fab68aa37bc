/*
 * Limits a user search in two ways. scopeEntity says whether the search runs by department or by
 * user group, and searchMode says whether to take users inside or outside the listed entities.
 * entityIds holds the department or group ids that match scopeEntity.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 用户的检索范围
 */
public class IportalUserSearchScope implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static enum UserSearchScope {
		/**
		 * 按部门搜索用户
		 */
		DEPARTMENT,
		/**
		 * 按用户组搜索用户
		 */
		GROUP
	}

	public static enum UserSearchMode {
		/**
		 * 在实体内搜索
		 */
		IN_ENTITY,
			/**
		 * 在实体外搜索
		 */
		OUT_ENTITY
	}
	
	/**
	 * 指定查询用户的范围
	 */
	public UserSearchScope scopeEntity;

	/**
	 * * 指定查询模式 【可选】 （默认为{@linkplain UserSearchMode#IN_ENTITY }）
	 */
	public UserSearchMode searchMode = UserSearchMode.IN_ENTITY;
	/**
	 * 查询行为对应的实体类型的id<br>
	 * 如按部门搜索用户，则该数组中保存的是要搜索的部门id<br>
	 * 如按用户组搜索用户，则该数组中保存的是要搜索的用户组id
	 */
	public Integer[] entityIds;

	/**
	 * 构造一个新的 IportalUserSearchScope 实例
	 */
	public IportalUserSearchScope() {
	}

	/**
	 * 构造一个新的 IportalUserSearchScope 实例
	 * 
	 * @param scopeEntity
	 *            指定查询用户的范围
	 * @param searchMode
	 *            指定查询模式
	 * @param entityIds
	 *            查询行为对应的实体类型的id
	 */
	public IportalUserSearchScope(UserSearchScope scopeEntity,
			UserSearchMode searchMode, Integer[] entityIds) {
		this.scopeEntity = scopeEntity;
		// searchMode is stored as given, so passing null replaces the IN_ENTITY default with null.
		// entityIds is kept by reference, not copied.
		this.searchMode = searchMode;
		this.entityIds = entityIds;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		IportalUserSearchScope that = (IportalUserSearchScope) o;
		// EqualsBuilder compares entityIds element by element, so two separate arrays {3, 5} match
		// while {5, 3} does not. No super comparison is made because the parent is Object.
		return new EqualsBuilder().append(scopeEntity, that.scopeEntity)
				.append(searchMode, that.searchMode)
				.append(entityIds, that.entityIds).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(1011, 1013)
				.append(scopeEntity).append(searchMode).append(entityIds)
				.toHashCode();
	}
}

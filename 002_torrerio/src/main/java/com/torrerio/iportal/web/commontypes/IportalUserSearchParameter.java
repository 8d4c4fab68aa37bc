/*
 * Search parameters for users, adding a search scope and an optional sort key to the shared
 * SearchParameter. Equality and hashing combine the parent results with searchScope only.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @brief 用户 检索参数
 */
public class IportalUserSearchParameter extends SearchParameter {

	private static final long serialVersionUID = 1L;
	/**
	 * 检索范围
	 */
	public IportalUserSearchScope searchScope;

	public IportalUserSearchParameter() {
	}

	/**
	 * 实例化一个 IportalUserSearchParameter 对象
	 * 
	 * @param searchScope
	 *            用户检索范围
	 */
	public IportalUserSearchParameter(IportalUserSearchScope searchScope) {
		this.searchScope = searchScope;
	}

	/**
	 * 用户检索排序枚举
	 */
	public static enum UserOrderBy {
		/**
		 * 按用户名排序
		 */
		NAME
	}
	
	/**
	 * 【可选】排序用的属性
	 */
	public UserOrderBy orderBy;

	/**
	 * orderBy is left out here and in hashCode. Two parameters that differ only in sort order
	 * therefore compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		IportalUserSearchParameter that = (IportalUserSearchParameter) o;
		return new EqualsBuilder()
				.appendSuper(super.equals(o))
				.append(searchScope, that.searchScope).isEquals();
	}

	@Override
	public int hashCode() {
		// Seeds 1011 and 1013 are odd, as HashCodeBuilder requires.
		return new HashCodeBuilder(1011, 1013).appendSuper(super.hashCode())
				.append(searchScope).toHashCode();
	}

}

/*
 * Extends the resource search criteria with an app type, a sort key and a list of filter fields.
 * Equality and hash combine the parent's result with these three fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AppSearchParameter extends ResourceSearchParameter {
	private static final long serialVersionUID = 1L;

	public AppSearchParameter(){

	}

	/**
	 * Only what the parent constructor takes is copied, so type, orderBy and filterFields stay
	 * null.
	 */
	public AppSearchParameter(ResourceSearchParameter searchParameter){
		super(searchParameter);
	}

	public IportalApp.AppType type;

	public enum AppOrderBy {
		/**
		 * 按应用名称排序
		 */
		APPNAME,
		/**
		 * 按用户名称排序
		 */
		USERNAME,
		/**
		 * 按创建时间排序
		 */
		CREATETIME,

        NICKNAME,
        /**
		 * 按更新时间排序
		 */
		UPDATETIME,

		TYPE,
	}

	public enum FilterField {
		APPNAME,
		ADDRESS,
		NICKNAME,
		DESCRIPTION,

	}

	public AppOrderBy orderBy;

	public FilterField[] filterFields;

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		AppSearchParameter that = (AppSearchParameter) object;

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// The parent's result is folded in first, so two parameters that differ only in inherited
		// fields are unequal.
		equalsBuilder.appendSuper(super.equals(object));

		equalsBuilder.append(this.type, that.type);
		equalsBuilder.append(this.orderBy, that.orderBy);
		// Arrays are compared element by element, so {APPNAME, NICKNAME} in two separate arrays is
		// equal, but {NICKNAME, APPNAME} is not.
		equalsBuilder.append(this.filterFields, that.filterFields);


		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		int seedOne = 1001;//随机的
		int seedTwo = 1013;//随机的
		HashCodeBuilder builder = new HashCodeBuilder(seedOne,seedTwo);
		builder.appendSuper(super.hashCode());
		builder.append(this.type);
		builder.append(this.orderBy);
		builder.append(this.filterFields);

		return builder.toHashCode();
	}

}

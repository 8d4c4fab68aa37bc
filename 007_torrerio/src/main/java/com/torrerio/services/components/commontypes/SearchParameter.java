/*
 * Holds keyword search paging options, with defaults of page 1, page size 9 and ascending order,
 * and gives them value equality.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SearchParameter implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 放置关键字数组
	 */
	public String[] keywords;
	/**
	 * 当前页数
	 */
	public int currentPage = 1;
	/**
	 * 每页的大小
	 */
	public int pageSize = 9;

	public OrderType orderType = OrderType.ASC;

	public enum OrderType {
		ASC, DESC
	}

	@Override
	public boolean equals(Object obj) {
		// An exact class match is required, so subclass instances never compare equal to a
		// SearchParameter.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		if (obj == this) {
			return true;
		}

		SearchParameter other = (SearchParameter) obj;
		// EqualsBuilder compares the keyword arrays element by element, so two separate arrays
		// holding the same words in the same order count as equal. hashCode likewise hashes the
		// array elements.
		return new EqualsBuilder().append(this.keywords, other.keywords)
								  .append(this.currentPage, other.currentPage)
						          .append(this.pageSize, other.pageSize)
						          .append(this.orderType, other.orderType)
						          .isEquals();

	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1011, 1013);
		builder.append(this.keywords);
		builder.append(this.currentPage);
		builder.append(this.pageSize);
		builder.append(this.orderType);
		return builder.toHashCode();
	}
}

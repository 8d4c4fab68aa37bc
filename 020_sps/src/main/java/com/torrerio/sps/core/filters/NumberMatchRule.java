/*
 * The relations NumberFilter can test between a node value A and the configured compare value B,
 * each checked through the sign of compare's result. Titles are localized strings read from
 * CoreProperties when the enum is initialized.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;

public enum NumberMatchRule {
	/**
	 * 比较结果为：A的值 > B的值
	 */
	GREATER(CoreProperties.getString("Title_Greater")),
	/**
	 * 比较结果为：A的值 < B的值
	 */
	LESS(CoreProperties.getString("Title_Less")),
	/**
	 * 比较结果为：A的值 = B的值
	 */
	EQUAL(CoreProperties.getString("Title_Equal")),
	/**
	 * 比较结果为：A的值 >= B的值
	 */
	GRETER_OR_EQUAL(CoreProperties.getString("Title_GreaterOrEqual")),
	/**
	 * 比较结果为：A的值 <= B的值
	 */
	LESS_OR_EQUAL(CoreProperties.getString("Title_LessOrEqual")),
	/**
	 * 比较结果为：A的值 != B的值
	 */
	NOT_EQUAL(CoreProperties.getString("Title_NotEqual")),
	;

	private String title;

	NumberMatchRule(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}
}

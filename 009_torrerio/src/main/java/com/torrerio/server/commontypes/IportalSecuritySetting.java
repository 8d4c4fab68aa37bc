/*
 * Holds the user-search suggestion mode, with a copy constructor and value equality based on that
 * single mode.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalSecuritySetting {
	/**
	 * 搜索用户建议模式
	 * PRECISE为精确模式，即输入的内容跟字段内容完全匹配后才会提示并返回
	 * FUZZY为模糊模式，只要包含输入的内容即为匹配
	 *
	 */
	public enum IportalSearchUserSuggestionMode {
		/** 精确模式 */
		PRECISE,
		/** 模糊模式 */
		FUZZY
	}

	public IportalSecuritySetting() {
	}

	/**
	 * A null source leaves the mode null instead of throwing.
	 */
	public IportalSecuritySetting(IportalSecuritySetting another) {
		if (another != null) {
			this.searchUserSuggestionMode = another.searchUserSuggestionMode;
		}
	}

	/**
	 * 返回值：仅当两个对象中包含的字段值都相等的时候，才返回true。
	 */
	@Override
	public boolean equals(Object obj) {
		// Requires exactly the same class, so a subclass instance is never equal to this one.
		if ((obj == null) || (obj.getClass() != getClass()))
			return false;
		if (obj == this) {
			return true;
		}
		IportalSecuritySetting securitySetting = (IportalSecuritySetting) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.searchUserSuggestionMode,
				securitySetting.searchUserSuggestionMode);
		return builder.isEquals();
	}

	/**
	 * 获取哈希code,该code是根据对象中的字段值计算得到。
	 */
	@Override
	public int hashCode() {
		// Hashes the mode alone, matching equals; a null mode is accepted.
		HashCodeBuilder builder = new HashCodeBuilder(2021070613, 2021070615);
		builder.append(this.searchUserSuggestionMode);
		return builder.toHashCode();
	}

	/**
	 * 指定实现搜索用户建议的方案
	 *
	 */
	public IportalSearchUserSuggestionMode searchUserSuggestionMode;
}

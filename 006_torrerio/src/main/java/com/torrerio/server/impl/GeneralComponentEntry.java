/*
 * A component-list entry made of a name and a capabilities string; two entries are equal only when
 * both fields are equal, and EqualsBuilder counts two nulls as equal.
 */
package com.torrerio.server.impl;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 组件列表项
 */
public class GeneralComponentEntry {
	public String name = null; // 组件名
	public String capabilties = null;

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof GeneralComponentEntry) {
			GeneralComponentEntry obj2 = (GeneralComponentEntry) obj;
			result = new EqualsBuilder().append(name, obj2.name).append(capabilties, obj2.capabilties).isEquals();
		}
		return result;
	}

	@Override
	public int hashCode() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.name);
		sb.append(this.getClass().getName());
		sb.append(this.capabilties);
		return sb.hashCode();
	}
}

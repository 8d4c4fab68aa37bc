/*
 * Describes one instance by its name, its map names, a boolean flag and its default style maps. It
 * supports deep copying, and equals and hashCode treat arrays by their contents. A copy made
 * through the copy constructor therefore compares equal to its source whenever DefaultStyleMap's
 * own copy and equals agree.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LocalBuildinInstanceInfo {
	public String instanceName;
	public String[] mapNames;
	public boolean autoRegistDefaultStyleMap;
	public DefaultStyleMap[] defaultStyleMaps;

	public LocalBuildinInstanceInfo() {
		super();
	}

	/**
	 * A null source gives all nulls and false. A null mapNames array in the source stays null. A
	 * null defaultStyleMaps array stays null, and each element is
	 * copied through its copy constructor.
	 */
	public LocalBuildinInstanceInfo(LocalBuildinInstanceInfo localBuildinInstanceInfo) {
		super();
		if (localBuildinInstanceInfo != null) {
			this.instanceName = localBuildinInstanceInfo.instanceName;
			// ArrayUtils.clone makes a new array but shares the String elements, which cannot
			// change.
			this.mapNames = ArrayUtils.clone(localBuildinInstanceInfo.mapNames);
			this.autoRegistDefaultStyleMap = localBuildinInstanceInfo.autoRegistDefaultStyleMap;
			if (localBuildinInstanceInfo.defaultStyleMaps != null) {
				this.defaultStyleMaps = new DefaultStyleMap[localBuildinInstanceInfo.defaultStyleMaps.length];
				for (int i = 0; i < localBuildinInstanceInfo.defaultStyleMaps.length; i++) {
					this.defaultStyleMaps[i] = new DefaultStyleMap(localBuildinInstanceInfo.defaultStyleMaps[i]);
				}
			}
		}
	}

	/**
	 * Uses instanceof rather than a class check, so an instance of a subclass can equal this one.
	 * There is no identity shortcut.
	 */
	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null) {
			return false;
		}
		if (!(objToEqual instanceof LocalBuildinInstanceInfo)) {
			return false;
		}
		LocalBuildinInstanceInfo other = (LocalBuildinInstanceInfo) objToEqual;

		EqualsBuilder eb = new EqualsBuilder();

		eb.append(this.instanceName, other.instanceName);
		// EqualsBuilder detects arrays and compares them element by element, so two distinct
		// arrays with the same names in the same order match.
		eb.append(this.mapNames, other.mapNames);
		eb.append(this.autoRegistDefaultStyleMap, other.autoRegistDefaultStyleMap);
		eb.append(this.defaultStyleMaps, other.defaultStyleMaps);

		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000009, 1400000011);
		// Arrays are hashed by their contents too, which matches equals.
		hashCodeBuilder.append(this.instanceName).append(this.mapNames).append(this.autoRegistDefaultStyleMap).append(this.defaultStyleMaps);
		return hashCodeBuilder.toHashCode();
	}
}

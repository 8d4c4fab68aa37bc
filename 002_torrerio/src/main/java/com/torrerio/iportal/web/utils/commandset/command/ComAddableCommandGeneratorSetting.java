/*
 * Setting base that can carry extra components to add to a command's argument.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public abstract class ComAddableCommandGeneratorSetting extends CommandGeneratorSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so after deserialization it is null and the getter returns null.
	 */
	private transient Set<Object> addedComponents;

	/**
	 * A null or empty set is stored as null. Otherwise an unmodifiable view is stored, and it
	 * still reflects later changes the caller makes to the original set.
	 */
	public void setToAddedComponents(Set<Object> components) {
		Set<Object> unmodifiabeSet = null;
		if (CollectionUtils.isNotEmpty(components)) {
			unmodifiabeSet = Collections.unmodifiableSet(components);
		}
		this.addedComponents = unmodifiabeSet;
	}

	public Set<Object> getToAddedComponents() {
		Set<Object> returnValue = null;
		if (CollectionUtils.isNotEmpty(this.addedComponents)) {
			returnValue = Collections.unmodifiableSet(addedComponents);
		}
		return returnValue;
	}

}

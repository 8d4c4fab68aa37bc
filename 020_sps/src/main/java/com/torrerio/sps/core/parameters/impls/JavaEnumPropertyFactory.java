/*
 * Builds JavaEnumProperty instances for enum subtypes and loads the given meta into each one; only
 * the overload that takes a subtype yields a property.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

import java.text.MessageFormat;

/**
 * @see JavaEnumProperty
 *
 */
public class JavaEnumPropertyFactory implements IDataPropertyFactory {

	@Override
	public Class<? extends Enum> getDataType() {
		return Enum.class;
	}

	@Override
	public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
		return new Class[]{JavaEnumProperty.class};
	}

	@Override
	public IDataProperty createDataProperty(IMetaObject meta) {
		//
		// DO NOT use me create Java Enum Property.
		//
		return null;
	}

	@Override
	public IDataProperty createDataProperty(Class subType, IMetaObject meta) {
		// Rejects any class that is not an enum; for example, String.class throws
		// IllegalArgumentException naming both classes.
		if (!Enum.class.isAssignableFrom(subType)) {
			throw new IllegalArgumentException(MessageFormat.format("{0} is not a subType of {1}.", subType, getDataType()));
		}

		// The property must exist before loadMeta runs, because loading reads its enum type to
		// filter names.
		JavaEnumProperty property = new JavaEnumProperty(subType);
		property.loadMeta(meta);
		return property;
	}

	@Override
	public boolean isSupportedSubClass() {
		return true;
	}
}

/*
 * Creates LongProperty instances for the Long data type; loadMeta configures each one from the
 * given meta before it is returned.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * @see LongProperty
 *
 */
public class LongPropertyFactory implements IDataPropertyFactory {

	@Override
	public Class<?> getDataType() {
		return Long.class;
	}

	@Override
	public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
		return new Class[]{LongProperty.class};
	}

	@Override
	public IDataProperty createDataProperty(IMetaObject meta) {

		LongProperty property = new LongProperty();

		property.loadMeta(meta);

		return property;
	}
}

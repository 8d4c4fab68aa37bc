/*
 * Creates and describes String-valued properties from metadata. The constructor finds
 * IStringProperty implementations through SPI and indexes them by their string type.
 * createDataProperty reads stringType from the metadata, builds a new instance of the matching
 * class and loads the metadata into it. Otherwise it returns a file-path property when
 * supportFileSystem is present, or a default string property.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.workflow.IStringProperty;
import com.torrerio.sps.core.workflow.impls.DefaultStringProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串类型的属性工厂类
 */
public class StringDataPropertyFactory implements IDataPropertyFactory {

	public static final String KEY_STRINGTYPE = "stringType";

	private static final String FILE_PATH_KEY = "filePath";

	/**
	 * Keyed by getStringType; if two discovered implementations report the same type, the later
	 * one replaces the earlier one.
	 */
	private Map<String, IStringProperty> propertiesByType = new HashMap<String, IStringProperty>();

	public StringDataPropertyFactory() {
		SPIUtils.foreachRemaining(IStringProperty.class, p -> {
			String stringType = p.getStringType();
			if (!StringUtils.isNullOrEmpty(stringType)) {
				propertiesByType.put(stringType, p);
			}
		});
	}

	@Override
	public Class<?> getDataType() {
		return String.class;
	}

	@Override
	public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
		// One class per registered string type, taken from the SPI instances found at
		// construction.
		return propertiesByType.values()
				.stream()
				.map(Object::getClass)
				.toArray(Class[]::new);
	}

	@Override
	public IMetaObject getMeta(IDataProperty property) {
		IMetaObject meta = IDataPropertyFactory.super.getMeta(property);
		// A missing stringType is stamped into the metadata and reloaded into the property, so
		// createDataProperty can later choose the same class.
		if (property instanceof IStringProperty && meta != null) {
			if (!meta.containsKey(KEY_STRINGTYPE)) {
				meta.set(KEY_STRINGTYPE, ((IStringProperty) property).getStringType());
				property.loadMeta(meta);
			}
		}
		return meta;
	}

	@Override
	public IDataProperty createDataProperty(IMetaObject meta) {
		if (meta == null) {
			return null;
		}
		if (meta.containsKey(KEY_STRINGTYPE)) {
			// An unknown stringType gives null here and falls through to the generic fallbacks
			// below.
			IStringProperty prop = propertiesByType.getOrDefault(meta.get(KEY_STRINGTYPE), null);
			if (prop != null) {
				Class<?> cls = prop.getClass();
				try {
					// Needs an accessible no-argument constructor. If creation fails, the error is
					// logged and the fallbacks below are used instead.
					IStringProperty newProperty = (IStringProperty) cls.newInstance();
					newProperty.loadMeta(meta);
					return newProperty;
				} catch (InstantiationException | IllegalAccessException e) {
					LoggerUtils.error(StringDataPropertyFactory.class, e);
				}
			}
		}
		if (meta.containsKey("supportFileSystem")) {
			FilePathProperty property = new FilePathProperty();
			property.loadMeta(meta);
			return property;
		}
		DefaultStringProperty property = new DefaultStringProperty();
		property.loadMeta(meta);
		return property;
	}
}

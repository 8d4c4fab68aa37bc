/*
 * Lazily created singleton that maps a value class, optionally refined by a data property class,
 * to an InlineParameterDef class. It builds a fresh definition on each create call. Definitions
 * are discovered once, in the constructor, through SPIUtils, and sorted into a default map or a
 * property-specific map by their getPropertyType.
 */
package com.torrerio.sps.core.inline;

import com.torrerio.iobjects.common.utils.SPIUtils;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

public class InlineParameterFactory {
	private static volatile InlineParameterFactory instance;
	private Map<Class, Map<Class<? extends IDataProperty>,Class<? extends InlineParameterDef>>> dataPropertyDefs = new HashMap<>();
	private Map<Class, Class<? extends InlineParameterDef>> defaultDefs = new HashMap<>();

	private InlineParameterFactory() {
		registerDefs();
	}


	private void registerDefs() {
		SPIUtils.foreachRemaining(InlineParameterDef.class, inlineParameterDef -> {
			// For defaults, the first registered definition of a type is kept; for
			// property-specific ones, a later definition for the same type and property replaces
			// the earlier one.
			if (inlineParameterDef.getPropertyType() == null) {
				if (!defaultDefs.containsKey(inlineParameterDef.getType())) {
					defaultDefs.put(inlineParameterDef.getType(), inlineParameterDef.getClass());
				}
			} else {
				if (!dataPropertyDefs.containsKey(inlineParameterDef.getType())) {
					dataPropertyDefs.put(inlineParameterDef.getType(), new HashMap());
				}
				dataPropertyDefs.get(inlineParameterDef.getType()).put(inlineParameterDef.getPropertyType(), inlineParameterDef.getClass());
			}
		});
	}

	public <T> InlineParameterDef<T> create(Class<T> type) {
		return create(type, null);
	}

	public <T> InlineParameterDef<T> create(Class<T> type, Class<? extends IDataProperty> propertyType) {
		Class<? extends InlineParameterDef> defClass = null;

		// Lookup order: exact type with property class, then the default for the exact type, then
		// the first default whose key is a supertype, then a ClassInlineParameterDef. Supertype
		// matches follow HashMap order, so the winner is unspecified when several keys fit; e.g.
		// create(Integer.class) with only a Number default uses that default.
		if (propertyType != null && dataPropertyDefs.containsKey(type)) {
			defClass = dataPropertyDefs.getOrDefault(type, new HashMap<>()).getOrDefault(propertyType, null);
		}

		if(defClass == null){
			defClass = defaultDefs.getOrDefault(type, null);
		}
		if (defClass == null) {
			for (@SuppressWarnings("rawtypes") Map.Entry<Class, Class<? extends InlineParameterDef>> entry : defaultDefs.entrySet()) {
				if (entry.getKey().isAssignableFrom(type)) {
					defClass = entry.getValue();
					break;
				}
			}
		}

		if (defClass != null) {
			return (InlineParameterDef<T>) ReflectUtils.tryNewInstance(defClass);
		} else {
			return new ClassInlineParameterDef<>(type);
		}
	}

	public static InlineParameterFactory instance() {
		// Double-checked locking; the volatile field makes the fully built factory visible to
		// other threads.
		if (instance == null) {
			synchronized (InlineParameterFactory.class) {
				if (instance == null) {
					instance = new InlineParameterFactory();
				}
			}
		}
		return instance;
	}
}

/*
 * RuntimeContext backed by a ConcurrentHashMap. CommandExecutor uses it to hand values from one
 * command's @Output fields to later @Input fields by string key.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.google.common.base.Defaults;
import com.torrerio.iportal.web.utils.commandset.command.RuntimeContext;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;

/**
 * 命令执行上下文默认提供的一个实现。
 */
public class DefaultCommandExecuteRunningContext implements RuntimeContext {
	private ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<>();

	@Override
	public void setAttribute(String key, Object value) {
		// ConcurrentHashMap rejects null keys and null values with NullPointerException;
		// collectOutputs never passes a null value.
		attributes.put(key, value);
	}

	@Override
	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAttribute(String key, Class<T> attributeClazz) {
		Object attributeObj = attributes.get(key);
		// Starts from Guava's default for the type (zero or false for primitives, null otherwise),
		// which is returned when the key is missing or the value does not fit.
		T result = Defaults.defaultValue(attributeClazz);
		if (attributeObj != null) {
			if (attributeClazz.isInstance(attributeObj)) {
				result = attributeClazz.cast(attributeObj);
			} else if (attributeClazz.isPrimitive() && attributeClazz == ClassUtils.wrapperToPrimitive(attributeObj.getClass())) {
				result = (T) attributeObj;
			}
		}
		return result;
	}

}

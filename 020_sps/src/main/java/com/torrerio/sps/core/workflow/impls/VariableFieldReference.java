/*
 * Exposes a single property of a variable's value by invoking a public method, named by
 * methodName, on the variable's declared type. The constructor resolves that method once and stops
 * with an exception if it cannot be found. isValueReady re-checks readiness through the variable's
 * reference, while getRefValue reads through the variable's value provider.
 */
package com.torrerio.sps.core.workflow.impls;

import cn.hutool.core.util.ReflectUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.ISingleValueProvider;
import com.torrerio.sps.core.parameters.IValueProvider;
import com.torrerio.sps.core.workflow.IReference;
import com.torrerio.sps.core.workflow.IVariable;

import java.lang.reflect.Method;
import java.util.Objects;

public class VariableFieldReference<T> implements IReference<T> {

	private IVariable sourceVar;
	private String methodName;
	private Class<T> fieldType;
	private Method getterMethod;

	/**
	 * Any null argument, or a method name that does not resolve on the variable's current type,
	 * makes construction throw NullPointerException.
	 */
	public VariableFieldReference(IVariable sourceVar, String methodName, Class<T> fieldType) {
		Objects.requireNonNull(sourceVar);
		Objects.requireNonNull(methodName);
		Objects.requireNonNull(fieldType);

		this.sourceVar = sourceVar;
		this.methodName = methodName;
		this.fieldType = fieldType;
		this.getterMethod = ReflectUtil.getPublicMethod(this.sourceVar.getDataDefinition().getType(), this.methodName);
		Objects.requireNonNull(getterMethod);
	}

	/**
	 * Resolves the method again from the variable's current data definition, so a type change that
	 * removes the method reports not ready.
	 */
	@Override
	public boolean isValueReady() {

		if (sourceVar == null || StringUtils.isNullOrEmpty(methodName) || fieldType == null) {
			return false;
		}

		if (sourceVar.getReference() == null || !sourceVar.getReference().isValueReady()) {
			return false;
		}

		Method getter = ReflectUtil.getPublicMethod(this.sourceVar.getDataDefinition().getType(), this.methodName);

		if (getter == null) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null when the provider is missing or not ready, is not single-valued, or holds null;
	 * otherwise it calls the cached method on the value.
	 */
	@Override
	public T getRefValue() {
		IValueProvider valueProvider = sourceVar.getValueProvider();
		if (valueProvider == null || !valueProvider.isReady()) {
			return null;
		}

		if (valueProvider instanceof ISingleValueProvider) {
			ISingleValueProvider tempValueProvider = (ISingleValueProvider) valueProvider;
			Object value = tempValueProvider.getValue();

			if (value == null) {
				return null;
			}
						
			return (T) ReflectUtil.invoke(value, getterMethod);
		}
		return null;
	}

	public IVariable getSourceVar() {
		return sourceVar;
	}
}

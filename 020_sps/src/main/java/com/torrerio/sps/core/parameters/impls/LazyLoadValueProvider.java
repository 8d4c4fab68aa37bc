/*
 * Holds a value as text and converts it to the definition's type only on the first read, then
 * caches the result. The text passes through the global path processor at conversion time, and
 * updatePreprocessedTextValue can also write the processed text back. cleanValue drops the cache
 * so the next read converts again.
 */
package com.torrerio.sps.core.parameters.impls;

import com.torrerio.sps.core.GlobalFunctionManager;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.AbstractValueProvider;
import com.torrerio.sps.core.parameters.IPreservableValueProvider;
import com.torrerio.sps.core.parameters.ISingleDataDefinition;
import com.torrerio.sps.core.serializer.SerializerValueConvertUtils;

import java.util.function.BiFunction;

public class LazyLoadValueProvider<T> extends AbstractValueProvider<T> implements IPreservableValueProvider<T> {
	/**
	 * The constructor requires this to be non-null; only updatePreprocessedTextValue replaces it.
	 */
	private String textValue;
	private final String format;
	private final ISingleDataDefinition<T> dataDefinition;

	// 增加缓存变量，防止Textvalue被计算多次
	private volatile Optional<T> cachedValue = null;

	public LazyLoadValueProvider(ISingleDataDefinition<T> dataDefinition, String format, String textValue) {
		if (textValue == null) {
			throw new NullPointerException("value can not be null.");
		}
		this.dataDefinition = dataDefinition;
		this.format = format;
		this.textValue = textValue;
	}

	@Override
	public ISingleDataDefinition<T> getDataDefinition() {
		return this.dataDefinition;
	}

	@Override
	public boolean isReady() {
		if (this.textValue != null) {
			return true;
		}
		return false;
	}

	@Override
	public String getTextValue() {
		return this.textValue;
	}

	@Override
	protected T innerGetValue() {
		try {
			// Double-checked locking on a volatile field lets only one thread convert. A null
			// result is cached as empty, so it is not retried.
			if (this.cachedValue == null) {
				synchronized (this) {
					if (this.cachedValue == null) {
						this.cachedValue = Optional.ofNullable((T) SerializerValueConvertUtils.valueOf(this.dataDefinition.getType(), this.format, getPreprocessedTextValue()));
					}
				}
			}
			return this.cachedValue.orElse(null);
		} catch (Throwable e) {
			// 转换失败时返回null
		}
		// Reached only when conversion throws. The cache stays unset, so the next call tries the
		// conversion again.
		return null;
	}

	public String getPreprocessedTextValue() {
		BiFunction pathProcessor = GlobalFunctionManager.INSTANCE.getPathProcessor();
		if (pathProcessor != null) {
			// The processor receives the definition and the raw text; when no processor is
			// registered, the text is returned as is.
			return (String) pathProcessor.apply(dataDefinition, textValue);
		}
		return textValue;
	}

	public void updatePreprocessedTextValue() {
		// The cached value is not cleared here, so cleanValue is needed before the new text
		// affects getValue.
		this.textValue = getPreprocessedTextValue();
	}

	@Override
	public void cleanValue() {
		this.cachedValue = null;
	}
}

/*
 * Wrapper filter that inverts another filter's result and passes every other call straight to it.
 * Titles, names, property descriptions and property values all come from the wrapped filter, so
 * setting a property on the wrapper configures the source filter directly.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.IFilter;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;

import java.util.Map;

/**
 * 用于对目标过滤器结果取反的包裹过滤器
 * @param <T> 过滤的值的类型
 */
public class NegationFilter<T> implements IFilter<T> {
	/**
	 * Checked for null in the constructor, so the delegating methods never work on a null source.
	 */
	private IFilter<T> sourceFilter;

	public NegationFilter(IFilter<T> sourceFilter) {
		if (sourceFilter == null) {
			throw new IllegalArgumentException("sourceFilter can not be null.");
		}
		this.sourceFilter = sourceFilter;
	}

	@Override
	public String getTitle() {
		return sourceFilter.getTitle();
	}

	@Override
	public String getDescription() {
		return sourceFilter.getDescription();
	}

	@Override
	public IFilterPropertyDescription[] getPropertyDescriptions() {
		return sourceFilter.getPropertyDescriptions();
	}

	@Override
	public IFilterPropertyDescription getPropertyDescription(String proertyKey) {
		return sourceFilter.getPropertyDescription(proertyKey);
	}

	@Override
	public Map<String, Object> getPropertyValues() {
		return sourceFilter.getPropertyValues();
	}

	@Override
	public void setProperty(String key, Object value) {
		sourceFilter.setProperty(key, value);
	}

	@Override
	public Object getProperty(String key) {
		// A missing value from the source is replaced here with an empty string, so this wrapper
		// never returns null for a property.
		return Optional.ofNullable(sourceFilter.getProperty(key)).orElse("");
	}

	@Override
	public void clear() {
		sourceFilter.clear();
	}

	@Override
	public Class<T> getSupportedType() {
		return sourceFilter.getSupportedType();
	}

	@Override
	public String getName() {
		return sourceFilter.getName();
	}

	@Override
	public boolean filter(T node) {
		// The one place where the wrapper's behaviour differs from the source: it returns the
		// negation of the source's result.
		return !sourceFilter.filter(node);
	}
}

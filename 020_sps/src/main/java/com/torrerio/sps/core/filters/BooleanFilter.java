/*
 * Filter over Boolean values with one property, stored under KEY_MATCH_VALUE, that chooses whether
 * true or false nodes pass. initPropertyDescriptions declares that property with BooleanMatchValue
 * as its type, and filter reads it back through getProperty on every call.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

/**
 * 用于匹配布尔值的过滤器
 */
public class BooleanFilter extends AbstractFilter<Boolean> {
	public static final String KEY_MATCH_VALUE = "MatchValue";

	/**
	 * Choices for the match-value property; each title is the fixed text TRUE or FALSE, not a
	 * localized string.
	 */
	enum BooleanMatchValue {
		TRUE("TRUE"),FALSE("FALSE");

		private String title;

		public String getTitle() {
			return title;
		}

		BooleanMatchValue(String title) {
			this.title=title;
		}
	}

	@Override
	protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_MATCH_VALUE,CoreProperties.getString("Title_Filter_MatchingBoolValue"),BooleanMatchValue.class));
	}

	@Override
	public Class<Boolean> getSupportedType() {
		return Boolean.class;
	}

	@Override
	public String getName() {
		return "BooleanFilter";
	}

	@Override
	public String getTitle() {
		return CoreProperties.getString("Title_BooleanFilter");
	}

	@Override
	public String getDescription() {
		return CoreProperties.getString("Description_BooleanFilter");
	}

	@Override
	public boolean filter(Boolean node) {
		// A missing property, or a value that is not a BooleanMatchValue such as a plain Boolean,
		// falls back to TRUE, so an unconfigured filter passes only true nodes.
		BooleanMatchValue matchValue = Optional.ofNullable(getProperty(KEY_MATCH_VALUE)).filter(BooleanMatchValue.class::isInstance).map(BooleanMatchValue.class::cast).orElse(BooleanMatchValue.TRUE);
		// With FALSE the node is inverted, so a false node passes and a true node is rejected.
		return matchValue==BooleanMatchValue.TRUE?node :! node;
	}
}

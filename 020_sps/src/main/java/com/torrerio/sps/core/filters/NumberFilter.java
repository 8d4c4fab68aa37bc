/*
 * Base class for numeric filters that compare each value with a configured number using a chosen
 * relation. Subclasses supply the concrete type through getSupportedType and the ordering through
 * compare. This class declares the two properties, parses the compare value into the subclass type
 * on every filter call, and turns the NumberMatchRule into a test on the sign of compare.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.NumberUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

/**
 * 数字过滤器
 * @param <T> 过滤的数字类型
 */
public abstract class NumberFilter<T extends Number> extends AbstractFilter<T> {
	public static final String KEY_NUMBER_MATCH_MODE = "NumberMatchMode";
	public static final String KEY_NUMBER_MATCH_VALUE = "CompareValue";

	@Override
	protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_NUMBER_MATCH_MODE, CoreProperties.getString("Title_NumberFilter_NumberMatchMode"), NumberMatchRule.class));
		// The compare value is declared with the subclass's supported type, for example Integer
		// for IntegerFilter.
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_NUMBER_MATCH_VALUE, CoreProperties.getString("Title_NumberFilter_CompareValue"), getSupportedType()));
	}

	@Override
	public String getDescription() {
		return CoreProperties.getString("Description_NumberFilter");
	}

	@Override
	public boolean filter(T node) {

		// A null node never passes, whatever the rule.
		if (node == null) {
			return false;
		}

		// The stored value may be any object, and tryParse converts it to the subclass type. When
		// tryParse yields null, every non-null node passes.
		Object compareInstance = NumberUtils.tryParse(getSupportedType(), getProperty(KEY_NUMBER_MATCH_VALUE));
		if (compareInstance == null) {
			return true;
		}
		// A missing or wrongly typed mode falls back to EQUAL. Example: an IntegerFilter with
		// CompareValue 5 and mode GREATER passes 7, because compare returns a positive value, and
		// rejects 5.
		NumberMatchRule numberMatchRule = Optional.ofNullable(getProperty(KEY_NUMBER_MATCH_MODE)).filter(NumberMatchRule.class::isInstance).map(NumberMatchRule.class::cast).orElse(NumberMatchRule.EQUAL);
		switch (numberMatchRule) {
			case GREATER:
				return compare(node, (T) compareInstance) > 0;
			case LESS:
				return compare(node, (T) compareInstance) < 0;
			case EQUAL:
				return compare(node, (T) compareInstance) == 0;
			case GRETER_OR_EQUAL:
				return compare(node, (T) compareInstance) >= 0;
			case LESS_OR_EQUAL:
				return compare(node, (T) compareInstance) <= 0;
			case NOT_EQUAL:
				return compare(node, (T) compareInstance) != 0;
			default:
				return false;
		}
	}

	protected abstract int compare(T t1, T t2);

}

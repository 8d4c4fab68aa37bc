/*
 * Filter on nullness: its IsNull property decides whether null or non-null values pass. The
 * property is declared as Boolean and read on every filter call.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

/**
 * 对象过滤器
 */
public class ObjectFilter extends AbstractFilter<Object> {
	public static final String KEY_ISNULL = "IsNull";

	@Override
	protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_ISNULL,CoreProperties.getString("Title_ObjectFilter_ISNull"),Boolean.class));
	}

	@Override
	public Class<Object> getSupportedType() {
		return Object.class;
	}

	@Override
	public String getName() {
		return "ObjectFilter";
	}

	@Override
	public String getTitle() {
		return CoreProperties.getString("Title_ObjectFilter");
	}

	@Override
	public String getDescription() {
		return CoreProperties.getString("Description_ObjectFilter");
	}

	@Override
	public boolean filter(Object node) {
		// A missing value, or anything that is not a Boolean, counts as false, so an unconfigured
		// filter passes every non-null value.
		Boolean isNullObject = Optional.ofNullable(getProperty(KEY_ISNULL)).filter(Boolean.class::isInstance).map(Boolean.class::cast).orElse(false);
		// Passes exactly when the node's nullness equals the setting: with IsNull true only null
		// passes, and with false only non-null values pass.
		if (isNullObject == (node == null)) {
			return true;
		}
		return false;
	}
}

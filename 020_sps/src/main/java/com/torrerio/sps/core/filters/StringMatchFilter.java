/*
 * Filter over strings that tests each value against a configured pattern, as either a regular
 * expression or a wildcard, chosen by the match-mode property. Both properties are declared in
 * initPropertyDescriptions and read again on every filter call.
 */
package com.torrerio.sps.core.filters;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.utils.FileNameUtils;
import com.torrerio.sps.core.workflow.IFilterPropertyDescription;
import com.torrerio.sps.core.workflow.impls.AbstractFilter;
import com.torrerio.sps.core.workflow.impls.FilterPropertyDescriptionImpl;

import java.util.List;

/**
 * 字符串匹配过滤器
 */
public class StringMatchFilter extends AbstractFilter<String> {

	public static final String KEY_MATCH_MODE = "MatchMode";
	public static final String KEY_PATTERN = "pattern";

	@Override
	protected void initPropertyDescriptions(List<IFilterPropertyDescription> propertyDescriptions) {
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_MATCH_MODE, CoreProperties.getString("Title_StringMatchFilter_MatchMode"), StringMatchMode.class));
		propertyDescriptions.add(new FilterPropertyDescriptionImpl(KEY_PATTERN, CoreProperties.getString("Title_StringMatchFilter_Pattern"), String.class));
	}

	@Override
	public Class<String> getSupportedType() {
		return String.class;
	}

	@Override
	public String getName() {
		return "StringMatchFilter";
	}

	@Override
	public String getTitle() {
		return CoreProperties.getString("Title_StringMatchFilter");
	}

	@Override
	public String getDescription() {
		return CoreProperties.getString("Description_StringMatchFilter");
	}

	@Override
	public boolean filter(String node) {
		String pattern = Optional.ofNullable(getProperty(KEY_PATTERN)).filter(String.class::isInstance).map(String.class::cast).orElse("");
		// An absent, non-String or empty pattern turns the filter off: every node passes,
		// including null.
		if (StringUtils.isNullOrEmpty(pattern)) {
			return true;
		}
		// Falls back to REGULAR_EXPRESSION when the mode is missing or is not a StringMatchMode.
		StringMatchMode matchMode = Optional.ofNullable(getProperty(KEY_MATCH_MODE)).filter(StringMatchMode.class::isInstance).map(StringMatchMode.class::cast).orElse(StringMatchMode.REGULAR_EXPRESSION);

		if (matchMode == StringMatchMode.REGULAR_EXPRESSION) {
			// String.matches requires the whole string to match, so pattern "ab" rejects "abc"
			// while "ab.*" accepts it. A null node is rejected, and an invalid regular expression
			// throws PatternSyntaxException.
			return Optional.ofNullable(node).map(s -> s.matches(pattern)).orElse(false);
		} else if (matchMode == StringMatchMode.WILDCARD) {
			// Null nodes are passed to wildcardMatch unchanged.
			return FileNameUtils.wildcardMatch(node, pattern);
		}
		// Reached only for a mode value that neither branch above handles.
		return false;
	}
}

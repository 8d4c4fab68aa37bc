/*
 * Contract for pluggable history handlers: a type key used for lookup, properties set by name, and
 * needHandle deciding whether handle rewrites a content string.
 */
package com.torrerio.sps.config;

import com.torrerio.sps.core.history.IHistoryContent;

import java.util.Map;

public interface IHistoryHandler {

	String type();

	default void setProperties(Map<String, Object> properties) {
		if (properties == null) {
			return;
		}
		properties.forEach(this::setProperty);
	}

	void setProperty(String name, Object value);

	Map<String, Object> getProperties();

	boolean needHandle(IHistoryContent historyContent);

	String handle(String content);
}

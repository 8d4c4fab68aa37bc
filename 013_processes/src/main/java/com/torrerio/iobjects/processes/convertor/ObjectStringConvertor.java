/*
 * Converts any object to text with toString, with null giving an empty string. On the way back the
 * text is returned unchanged, so a round trip yields a String rather than the original type.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.sps.core.Optional;

/**
 * Object 转换器
 */
public class ObjectStringConvertor extends TargetStringConvertor<Object> {

	@Override
	public Class<Object> getSourceType() {
		return Object.class;
	}

	@Override
	public String internalValueTo(Object value) {
		return Optional.ofNullable(value).map(Object::toString).orElse("");
	}

	@Override
	public Object internalValueOf(String text) {
		return text;
	}
}

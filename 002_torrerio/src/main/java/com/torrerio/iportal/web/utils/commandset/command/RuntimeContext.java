/*
 * Holds named attributes during a run, read back either untyped or as a given class.
 */
package com.torrerio.iportal.web.utils.commandset.command;

/**
 * 运行时环境
 *
 */
public interface RuntimeContext {

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	<T> T getAttribute(String name, Class<T> clazz);

}

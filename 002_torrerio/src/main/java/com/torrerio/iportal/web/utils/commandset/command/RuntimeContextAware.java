/*
 * Lets an object be handed the RuntimeContext it uses while running.
 */
package com.torrerio.iportal.web.utils.commandset.command;

/**
 * 
 * 支持运行时环境注入
 *
 */

public interface RuntimeContextAware {

	void setRuntimeContext(RuntimeContext context);

}

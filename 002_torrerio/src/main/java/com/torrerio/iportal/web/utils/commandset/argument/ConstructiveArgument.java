/*
 * Carries components that a command's constructor can look up by type.
 */
package com.torrerio.iportal.web.utils.commandset.argument;

/**
 * 用于构造Command
 * 
 * @see Constructure
 *
 */
public interface ConstructiveArgument {

	<T> T getComponent(Class<T> componentClazz);

    void addComponent(Object component);

}

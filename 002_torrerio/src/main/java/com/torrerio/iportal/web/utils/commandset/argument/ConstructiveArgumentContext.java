/*
 * Supplies the constructive arguments available while commands are built, either as the whole list
 * or as the one matching a class.
 */
package com.torrerio.iportal.web.utils.commandset.argument;

import java.util.List;

/**
 * 实现
 * 
 * @see ConstructiveArgumentContextAware
 *
 */
public interface ConstructiveArgumentContext {

	List<ConstructiveArgument> getConstructiveArguments();

	<T extends ConstructiveArgument> T getConstructiveArgument(Class<T> argumentClazz);

}

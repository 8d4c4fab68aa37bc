/*
 * Lets an object expose the ConstructiveArgumentContext that commands are built from.
 */
package com.torrerio.iportal.web.utils.commandset.argument;

public interface ConstructiveArgumentContextAware {

	ConstructiveArgumentContext getConstructiveArgumentContext();

}

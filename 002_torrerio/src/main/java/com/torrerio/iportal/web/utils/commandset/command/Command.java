/*
 * Defines a unit of work that can be run, reporting failure with ExecuteFailedException, and
 * undone.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import com.torrerio.iportal.web.utils.commandset.exception.ExecuteFailedException;

public interface Command {

	void excute() throws ExecuteFailedException;

	void undo();

}

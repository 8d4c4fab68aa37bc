/*
 * Takes a command and returns the command to use in its place.
 */
package com.torrerio.iportal.web.utils.commandset.command;

public interface CommandDecorator {

	Command decorate(Command command);
}

/*
 * Named base for settings whose subclasses each supply the CommandGenerator that builds their
 * commands.
 */
package com.torrerio.iportal.web.utils.commandset.command;

import com.torrerio.server.config.Named;

public abstract class CommandGeneratorSetting extends Named {

	private static final long serialVersionUID = -6171442475363115627L;

	public abstract CommandGenerator getCommandGenerator();

}

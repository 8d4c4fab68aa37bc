/*
 * Builds a CommandExecutor from a CommandExecutorBuilderSetting. For each CommandSetting in list
 * order, it asks the configured generator for a command, passing the argument context given at
 * construction, then wraps that command in each of the setting's decorators in turn. Settings
 * without a generator setting are skipped. Each call to getCommandExecutor runs the generators
 * again and returns a new executor, whose runtime context starts empty.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.google.common.base.Preconditions;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContext;
import com.torrerio.iportal.web.utils.commandset.argument.ConstructiveArgumentContextAware;
import com.torrerio.iportal.web.utils.commandset.command.Command;
import com.torrerio.iportal.web.utils.commandset.command.CommandDecorator;
import com.torrerio.iportal.web.utils.commandset.command.CommandGeneratorSetting;
import com.torrerio.iportal.web.utils.commandset.command.CommandSetting;
import com.torrerio.iportal.web.utils.commandset.exception.CommandGenerateException;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link CommandExecutorBuilder}的普通实现。
 */
public class DefaultCommandExecutorBuilder implements ConstructiveArgumentContextAware, CommandExecutorBuilder {
	private CommandExecutorBuilderSetting setting;
	private ConstructiveArgumentContext argumentContext;

	public DefaultCommandExecutorBuilder(CommandExecutorBuilderSetting setting, ConstructiveArgumentContext argContext) {
		setCommandProviderSetting(setting);
		// Not checked for null; it is handed to every generator as it is.
		this.argumentContext = argContext;
	}

	public void setCommandProviderSetting(CommandExecutorBuilderSetting setting) {
		// A null setting fails at once with NullPointerException carrying this message, both from
		// the constructor and from later calls.
		this.setting = Preconditions.checkNotNull(setting, "commandProvider setting is null");
	}

	@Override
	public CommandExecutor getCommandExecutor() throws CommandGenerateException {
		List<Command> commands = new ArrayList<>();
		for (CommandSetting commandSetting : setting.getCommandSettings()) {
			CommandGeneratorSetting commandGeneratorSetting = commandSetting.getGeneratorSetting();
			// A setting with no generator adds no command, so the executor can hold fewer commands
			// than there are settings.
			if (commandGeneratorSetting == null) {
				continue;
			}
			Command command = commandGeneratorSetting.getCommandGenerator().generate(getConstructiveArgumentContext());
			// Decorators apply in list order, so the last one is outermost: decorators [A, B] give
			// B wrapping A wrapping the generated command.
			for (CommandDecorator commandDecorator : commandSetting.getDecorators()) {
				command = commandDecorator.decorate(command);
			}
			commands.add(command);
		}
		// Command order matches the settings order. With no usable settings, the list is empty and
		// the executor runs nothing.
		return new CommandExecutor(commands);
	}

	@Override
	public ConstructiveArgumentContext getConstructiveArgumentContext() {
		return argumentContext;
	}
}

/*
 * Contract for producing a ready CommandExecutor. DefaultCommandExecutorBuilder builds one from
 * configured command settings.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.torrerio.iportal.web.utils.commandset.exception.CommandGenerateException;

/**
 * 命令执行者的构建者。
 */
public interface CommandExecutorBuilder {
	public CommandExecutor getCommandExecutor() throws CommandGenerateException;
}

/*
 * Serializable holder for the ordered CommandSetting list that DefaultCommandExecutorBuilder turns
 * into commands, one command per setting that has a generator.
 */
package com.torrerio.iportal.web.utils.commandset.executor;

import com.torrerio.iportal.web.utils.commandset.command.CommandSetting;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 命令执行者设置。
 * <p>
 * 该类定了构建{@link CommandExecutor}时需要传递的信息，该信息决定了{@link CommandExecutor}的行为，
 * 并利用{@link Collections#unmodifiableList(List)}对值进行了包装，每次修改属性需要重新设置值。
 */
public class CommandExecutorBuilderSetting implements Serializable {
	private static final long serialVersionUID = 1885013025893793008L;
	private List<CommandSetting> commandSettings;

	public List<CommandSetting> getCommandSettings() {
		// Wraps again on every read. If the setter was never called, the field is null and
		// Collections.unmodifiableList throws NullPointerException.
		return Collections.unmodifiableList(commandSettings);
	}

	public void setCommandSettings(List<CommandSetting> commandSettings) {
		// Stores a read-only view, so later changes to the caller's list still show through.
		this.commandSettings = Collections.unmodifiableList(commandSettings);
	}
}

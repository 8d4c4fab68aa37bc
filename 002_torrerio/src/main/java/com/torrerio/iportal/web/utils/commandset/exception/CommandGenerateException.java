/*
 * Unchecked exception declared by CommandExecutorBuilder.getCommandExecutor for failures while
 * generating commands. Each constructor only passes its message and cause to RuntimeException.
 */
package com.torrerio.iportal.web.utils.commandset.exception;

/**
 * 命令产生异常。
 */
public class CommandGenerateException extends RuntimeException {
	private static final long serialVersionUID = -2728637386607712409L;

	public CommandGenerateException(Throwable throwable) {
		super(throwable);
	}

	public CommandGenerateException(String errorMsg) {
		super(errorMsg);
	}
	
	public CommandGenerateException(String errorMsg, Throwable throwable) {
		super(errorMsg, throwable);
	}
}

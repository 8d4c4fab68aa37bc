/*
 * Unchecked exception for an interrupted command run. CommandExecutor catches only
 * ExecuteFailedException, so if a command throws this one it leaves execute without any undo and
 * leaves executeWithouUndo without a log entry.
 */
package com.torrerio.iportal.web.utils.commandset.exception;

/**
 * 命令执行被中断异常。
 */
public class ExecuteInterruptedException extends RuntimeException {
	private static final long serialVersionUID = 6077242610998828215L;
	
	public ExecuteInterruptedException() {
	}
	
	public ExecuteInterruptedException(String errorMessage) {
		super(errorMessage);
	}
	
	public ExecuteInterruptedException(Throwable cause) {
		super(cause);
	}
	
	public ExecuteInterruptedException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}

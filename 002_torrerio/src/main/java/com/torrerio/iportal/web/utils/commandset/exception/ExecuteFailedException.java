/*
 * Unchecked exception that CommandExecutor raises when a command input is missing or a command
 * field cannot be read or set. execute catches it, undoes the started commands and rethrows it.
 */
package com.torrerio.iportal.web.utils.commandset.exception;

/**
 * 命令执行失败异常。
 */
public class ExecuteFailedException extends RuntimeException {
	private static final long serialVersionUID = 7788562189512387006L;
	
	public ExecuteFailedException() {
		
	}
	
	public ExecuteFailedException(String errorMessage) {
		super(errorMessage);
	}
	
	public ExecuteFailedException(Throwable cause) {
		super(cause);
	}
	
	public ExecuteFailedException(String errorMessage, Throwable cause) {
		super(errorMessage, cause);
	}
}

/*
 * Checked exception that keeps its message and the underlying cause in its own fields, so
 * getMessage and getOriginException return exactly what the constructor received.
 */
package com.torrerio.sps.core.exeptions;

/**
 * 执行过程中出现异常的时候抛出的异常
 */
public class ExecutionInterruptedException extends Exception {
	private final Throwable originException;
	private final String message;

	public ExecutionInterruptedException(String message,Throwable exception) {
		super(message,exception);
		this.message = message;
		this.originException = exception;
	}
    public Throwable getOriginException(){
		return originException;
	}

	@Override
	public String getMessage() {
		return message;
	}
}

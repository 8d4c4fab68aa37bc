/*
 * Unchecked exception type, marked deprecated, whose four constructors pass message and cause
 * straight to RuntimeException without adding any state or behaviour.
 */
package com.torrerio.server.host.webapp;

/**
 * 本类已废弃
 */
@Deprecated
public class EnvironmentCheckException extends RuntimeException {
	private static final long serialVersionUID = 504561446670601474L;

	public EnvironmentCheckException() {
		super();
	}

	public EnvironmentCheckException(String message, Throwable cause) {
		super(message, cause);
	}

	public EnvironmentCheckException(String s) {
		super(s);
	}

	public EnvironmentCheckException(Throwable cause) {
		super(cause);
	}
}

/*
 * An unchecked exception for workspace errors; its four constructors pass straight to the matching
 * RuntimeException constructors.
 */
package com.torrerio.services.providers;

public class InvalidWorkspaceException extends RuntimeException {

	private static final long serialVersionUID = 484778064976055036L;

	public InvalidWorkspaceException() {
		super();
	}

	public InvalidWorkspaceException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidWorkspaceException(String message) {
		super(message);
	}

	public InvalidWorkspaceException(Throwable cause) {
		super(cause);
	}
}

package com.torrerio.server.host.webapp;

/**
 * Failure while applying or fetching a licence (no usable platform licence, master not reachable).
 */
public class LicenseException extends RuntimeException {

	private static final long serialVersionUID = -1846412296301561827L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Checked exception for cloud license failures, offering the four standard Exception constructors
 * for a message, a cause, both or neither.
 */
package com.torrerio.services.licenses;

public class CloudLicenseException extends Exception {

	private static final long serialVersionUID = -3666216709047546126L;

	public CloudLicenseException() {
		super();
	}
	
	public CloudLicenseException(String message) {
		super(message);
	}
	
	public CloudLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CloudLicenseException(Throwable cause) {
		super(cause);
	}
}

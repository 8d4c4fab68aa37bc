package com.torrerio.services.licenses;

/**
 * Failure of the web licence (licence centre) operations; thrown without declaration, like the
 * other licence runtime errors.
 */
public class WebLicenseException extends RuntimeException {

	private static final long serialVersionUID = 2405198735184531903L;

	public WebLicenseException(String message) {
		super(message);
	}

	public WebLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}

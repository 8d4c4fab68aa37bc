/*
 * Checked exception thrown by EduLicenseManager when an education license setting is invalid, the
 * license request fails or the license has expired.
 */
package com.torrerio.services.licenses;

public class EduLicenseException  extends Exception{

	private static final long serialVersionUID = -6988636431217811776L;

	public EduLicenseException() {
		super();
	}

	public EduLicenseException(String message) {
		super(message);
	}

	public EduLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public EduLicenseException(Throwable cause) {
		super(cause);
	}
}

/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.torrerio.services.providers;

/**
 * 没有有效许可时抛出。
 */
public class InvalidLicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidLicenseException(String message) {
		super(message);
	}
}

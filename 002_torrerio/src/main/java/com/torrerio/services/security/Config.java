/*
 * Holds a single enabled flag through a plain getter and setter.
 */
package com.torrerio.services.security;

public class Config {

	private boolean enabled;

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

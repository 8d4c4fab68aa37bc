package com.torrerio.cloudlicense.commontypes;

/**
 * An id sent to and received from the license server as a plain string.
 */
public abstract class Id {

	private final String value;

	protected Id(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

}

/*
 * Typed wrapper for the id that an apply response returns for later returning.
 */
package com.torrerio.cloudlicense.commontypes;

public class ReturnId extends Id {
	
	public ReturnId(String id) {
		super(id);
	}

}

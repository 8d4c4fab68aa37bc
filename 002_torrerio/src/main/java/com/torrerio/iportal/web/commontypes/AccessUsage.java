/*
 * Adds a name to the usage fields inherited from UsageBase.
 */
package com.torrerio.iportal.web.commontypes;

public class AccessUsage extends UsageBase{

	public String name;

	public AccessUsage() {
		super();
	}
}

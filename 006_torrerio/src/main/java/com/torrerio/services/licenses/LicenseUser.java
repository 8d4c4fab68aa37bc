/*
 * Plain holder for a license user's name and mail address.
 */
package com.torrerio.services.licenses;

class LicenseUser {
	public String userName;
	public String userMail;

	public LicenseUser() {
	}
}

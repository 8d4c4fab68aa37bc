/*
 * Mutable holder pairing a username and password in public fields set by its constructor.
 */
package com.torrerio.online.sso;

public class UsernamePassword
{

	public String username;
	public String password;

	public UsernamePassword(String paramUsername, String paramPassword)
	{
		this.username = paramUsername;
		this.password = paramPassword;
	}
}

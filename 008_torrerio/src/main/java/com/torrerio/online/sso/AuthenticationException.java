/*
 * Checked exception built from either a wrapped cause or a message string alone.
 */
package com.torrerio.online.sso;

public class AuthenticationException extends Exception
{
	private static final long serialVersionUID = 395359653265823464L;

	public AuthenticationException(Throwable cause)
	{
		super(cause);
	}

	public AuthenticationException(String msg)
	{
		super(msg);
	}

}

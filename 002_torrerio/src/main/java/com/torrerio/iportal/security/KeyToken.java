/*
 * A Shiro authentication token wrapping a request key: the same Key instance serves as both
 * principal and credentials, so a realm sees only the key string.
 */
package com.torrerio.iportal.security;

import org.apache.shiro.authc.AuthenticationToken;

public final class KeyToken implements AuthenticationToken {

	private static final long serialVersionUID = -4811895309077716263L;

	public final Key key;

	public KeyToken(String key) {
		this.key = new Key(key);
	}

	@Override
	public Object getPrincipal() {
		return key;
	}

	@Override
	public Object getCredentials() {
		return key;
	}

}

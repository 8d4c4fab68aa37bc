/*
 * Declares one operation turning credentials, an HTTP client builder and a server URL into a
 * closeable client, or throwing AuthenticationException.
 */
package com.torrerio.online.sso;

import java.net.URL;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public interface Authenticator
{
	public CloseableHttpClient authenticate(UsernamePassword data, HttpClientBuilder builder, URL ssoServerAddress) throws AuthenticationException;
}

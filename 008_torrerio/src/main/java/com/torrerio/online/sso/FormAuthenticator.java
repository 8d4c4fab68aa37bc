/*
 * Builds a new client from the given builder with a fresh cookie store on every call, so separate
 * logins never share cookies. On an I/O error or a non-200 status, that client is closed before
 * AuthenticationException is thrown. The caller receives a client only after a successful login
 * and then owns it.
 */
package com.torrerio.online.sso;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the user name and password as a form to the SSO server. The returned client keeps the
 * session cookies of the login; any answer other than 200 is a failed login.
 */
public class FormAuthenticator implements Authenticator
{
	@Override
	public CloseableHttpClient authenticate(UsernamePassword data, HttpClientBuilder builder, URL ssoServerAddress) throws AuthenticationException
	{
		// setDefaultCookieStore changes the caller's builder too, so building from it again later
		// reuses this store.
		CloseableHttpClient client = builder.setDefaultCookieStore(new BasicCookieStore()).build();
		HttpPost post = new HttpPost(ssoServerAddress.toString());
		// The field names are fixed as username and password. UTF_8 percent-encodes non-ASCII
		// credentials as UTF-8 bytes.
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("username", data.username),
				new BasicNameValuePair("password", data.password)), StandardCharsets.UTF_8));
		int status;
		try (CloseableHttpResponse response = client.execute(post))
		{
			status = response.getStatusLine().getStatusCode();
			// Consuming the body lets the connection be released for reuse before the response
			// closes.
			EntityUtils.consume(response.getEntity());
		}
		catch (IOException e)
		{
			closeQuietly(client);
			throw new AuthenticationException(e);
		}
		// Only exactly 200 counts as success; 204 or 302 fails the login.
		if (status != HttpStatus.SC_OK)
		{
			closeQuietly(client);
			throw new AuthenticationException("login failed, status " + status);
		}
		return client;
	}

	/**
	 * Close errors are dropped so that the original login failure reaches the caller unchanged.
	 */
	private static void closeQuietly(CloseableHttpClient client)
	{
		try
		{
			client.close();
		}
		catch (IOException e)
		{
			// the login already failed
		}
	}
}

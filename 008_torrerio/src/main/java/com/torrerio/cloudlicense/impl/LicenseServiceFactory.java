/*
 * Builds LicenseService instances. create wraps a Guava dynamic proxy around a
 * ReAuthenticateHandler that holds the credentials and product type. doCreate does the real work:
 * it builds the login URL from the configured license server address, posts a form login through
 * FormAuthenticator with a fresh HttpClientBuilder, and wraps the logged-in client in a
 * LicenseServiceImpl bound to the same base URL.
 */
package com.torrerio.cloudlicense.impl;

import com.google.common.reflect.Reflection;
import com.torrerio.cloudlicense.api.LicenseService;
import com.torrerio.cloudlicense.validation.UrlUtil;
import com.torrerio.license.commontypes.ProductType;
import com.torrerio.online.sso.AuthenticationException;
import com.torrerio.online.sso.FormAuthenticator;
import com.torrerio.online.sso.UsernamePassword;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Creates license services logged in at the license server (UrlUtil.getLicenseUrl()).
 */
public class LicenseServiceFactory {

	private LicenseServiceFactory() {
	}

	/**
	 * Logs in at once; the returned service logs in again when the server reports the session
	 * gone.
	 */
	public static LicenseService create(String username, String password, ProductType productType)
			throws AuthenticationException {
		// Reflection.newProxy sends every LicenseService method, close included, through the
		// handler.
		return Reflection.newProxy(LicenseService.class,
				new ReAuthenticateHandler(username, password, productType));
	}

	/**
	 * Package-private and outside the public factory API. Each call creates a new HTTP client and
	 * performs a new login.
	 */
	static LicenseServiceImpl doCreate(String username, String password, ProductType productType)
			throws AuthenticationException {
		String licenseUrl = UrlUtil.getLicenseUrl();
		URL loginUrl;
		try {
			// The enum name is appended, e.g. <licenseUrl>/login?productType=ISERVER. A malformed
			// base URL is rethrown as AuthenticationException, so callers deal with one exception
			// type.
			loginUrl = new URL(licenseUrl + "/login?productType=" + productType);
		} catch (MalformedURLException e) {
			throw new AuthenticationException(e);
		}
		CloseableHttpClient client = new FormAuthenticator().authenticate(
				new UsernamePassword(username, password), HttpClientBuilder.create(), loginUrl);
		// Later API paths are resolved against this same base URL.
		return new LicenseServiceImpl(client, licenseUrl);
	}

}

/*
 * X509TrustManager that hands every check to the JVM's default X509 trust manager, looked up anew
 * on each call. Client and server chains are therefore judged by the platform trust store, and
 * lookup failures surface as CertificateException.
 */
package com.torrerio.iportal.web.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NoCheckX509TrustManager implements X509TrustManager {

	/**
	 * 待检查的客户端证书链,使用平台默认的信任库校验
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	/**
	 * 待检查的服务端证书链,使用平台默认的信任库校验
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		defaultTrustManager().checkServerTrusted(chain, authType);
	}

	/**
	 * 返回受信任的X509证书数组。
	 */
	public X509Certificate[] getAcceptedIssuers() {
		// If the default trust manager cannot be obtained, callers get an empty issuer array
		// instead of an exception.
		try {
			return defaultTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			return new X509Certificate[0];
		}
	}

	/**
	 * A null KeyStore makes the default-algorithm factory load the platform's default trust store;
	 * the first X509TrustManager found is returned. Factory errors, or none being offered, become
	 * CertificateException.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}
}

/*
 * HTTP client over a pooled connection manager, so connections can be reused across requests.
 */
package com.torrerio.edu.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

/**
 * http/https 客户端，https 使用 JVM 的系统 SSL 设置（javax.net.ssl.*）
 */
@SuppressWarnings("deprecation")
public class SSLClient extends DefaultHttpClient {

	public SSLClient() {
		// Uses the system default scheme registry for both plain and secure schemes.
		super(new PoolingClientConnectionManager(SchemeRegistryFactory.createSystemDefault()));
	}
}

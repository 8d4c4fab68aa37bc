package com.torrerio.iportal.web.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class NoCheckHostnameVerifier implements HostnameVerifier {

	/**
	 * 当访问https站点,在进行SSL握手时,校验主机名,返回true说明校验通过,返回false,校验不通过,会抛出 SSLPeerUnverifiedException
	 * 这里不进行主机名服务器证书的校验
	 * @param hostname
	 *            :服务器主机名
	 * @param sslSession
	 *            :SSL连接服务器端的Session
	 * @return 主机名校验是否通过,为了不对服务器端证书作检验，模拟浏览器可以直接校验主机名是否相同
	 */
	public boolean verify(String hostname, SSLSession sslSession) {
		return hostname.equalsIgnoreCase(sslSession.getPeerHost());
	}

}

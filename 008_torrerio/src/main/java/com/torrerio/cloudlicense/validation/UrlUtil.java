/*
 * Resolves service base addresses. Each getter reads an environment variable and falls back to a
 * built-in default.
 */
package com.torrerio.cloudlicense.validation;

import org.apache.commons.lang3.StringUtils;

public class UrlUtil {
	
	private static String LICENSE_SUPERMAPOL_URL = "https://license.online.example" ;
	
	private static final String SUPERMAPOL_URL = "https://www.online.example" ;
	
	/**
	 * 读取环境变量，未设置时返回给定的默认地址
	 */
	public static String getProperties(String property, String url) {
		String result = System.getenv(property) ;
		// An unset or empty variable yields the default, but a whitespace-only value is returned
		// as it is.
		if(StringUtils.isNotEmpty(result)) {
			return result ;
		}
		
		return url ;
	}



	public static String getLicenseUrl() {
		return getProperties("LICENSE_SUPERMAPOL_URL", LICENSE_SUPERMAPOL_URL) ;
	}
	
	public static String getOnlineUrl() {
		return getProperties("SUPERMAPOL_URL", SUPERMAPOL_URL) ;
	}

}

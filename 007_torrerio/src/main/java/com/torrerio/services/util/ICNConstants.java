/*
 * Collects the names of environment variables and system properties the services read, plus small
 * helpers over System.getenv and System.getProperty; the two boolean flags are computed from
 * system properties while the class initializes.
 */
package com.torrerio.services.util;

/**
 * 一些常量
 *
 */
public class ICNConstants {

	public static final String	ICN_NO_UGO_ISERVER_ENV_TAG					= "ICN_NO_UGO_ISERVER";
	public static final String	BDT_CORE_JAR_PATH_ENV_TAG					= "BDT_CORE_JAR_PATH";
	public static final String	STREAMING_JAR_PATH_ENV_TAG					= "STREAMING_JAR_PATH";
	// 关闭 access-control-allow-origin 的setting
	public static final String	DISABLE_ACCESSCONTROLALLOWORIGINHEADER_PROP_KEY	= "ISERVER_DISABLE_ACCESSCONTROLALLOWORIGINHEADER";

	public static final String	DATACATALOG_PROXY_ENABLED_KEY				= "ICN_DATACATALOG_PROXY_ENABLED";

	public static final String	PUBLISH_SERVICE_NODE_NAME					= "ICN_PUBLISH_SERVICE_NODE_NAME";

	public static final String	PUBLISH_SERVICE_FRONTEND_URL				= "ICN_PUBLISH_SERVICE_FRONTEND_URL";

	public static final String	ICN_SERVICE_FRONTEND_URL					= "ICN_SERVICE_FRONTEND_URL";

	/**
	 * Fixed at class initialization, so setting the property later leaves this value and its
	 * getter unchanged.
	 */
	private static boolean		disableAccessControlAllowOrigin				= isPropTrue(DISABLE_ACCESSCONTROLALLOWORIGINHEADER_PROP_KEY);
	private static boolean		datacatalogProxyEnabled						= isPropTrue(DATACATALOG_PROXY_ENABLED_KEY);

	public static boolean isDisableAccessControlAllowOrigin() {
		return disableAccessControlAllowOrigin;
	}

	public static boolean enableDatacatalogProxy() {
		return datacatalogProxyEnabled;
	}

	/**
	 * Tells an unset variable apart from a set one, which isEnvTrue cannot do since both can yield
	 * false.
	 */
	public static boolean hasEnv(String tag) {
		return System.getenv().containsKey(tag);
	}

	public static String getEnv(String tag) {
		return System.getenv().get(tag);
	}

	/**
	 * Only a value equal to "true", ignoring case, gives true; an unset variable (null), "1" or
	 * "yes" gives false.
	 */
	public static boolean isEnvTrue(String tag) {
		return Boolean.parseBoolean(getEnv(tag));
	}

	public static String getProp(String key) {
		return System.getProperty(key);
	}

	public static boolean isPropTrue(String key) {
		return Boolean.parseBoolean(getProp(key));
	}

}

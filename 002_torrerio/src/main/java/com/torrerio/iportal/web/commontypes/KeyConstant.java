/*
 * Holds constants used in key handling; the private constructor blocks instantiation.
 */
package com.torrerio.iportal.web.commontypes;

final public class KeyConstant {
	
	
	/**指示不限制IP地址*/
	public static final String NO_LIMIT_IP_ADDRESS = "0.0.0.0";
	
	/**查询参数中的代表Key串的参数键*/
	public static final String KEY_QUERY_PARAMKEY = "key";
	
	
	/**密钥的缺省最大个数*/
	public static final int DEFAULT_MAX_KEY_SUM = -1;
	
	/**密钥的长度*/
	public static final int KEY_LENGTH = 24;
	
	/**
	 * No instances; every member is static.
	 */
	private KeyConstant(){}

}

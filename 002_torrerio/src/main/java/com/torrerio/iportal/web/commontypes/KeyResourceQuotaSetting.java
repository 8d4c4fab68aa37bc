/*
 * A maximum count with its MaxCountType; both may be null.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 密钥资源使用量
 */
public class KeyResourceQuotaSetting {

	public Integer maxCount;
	
	public KeyInfo.MaxCountType maxCountType;
	
}

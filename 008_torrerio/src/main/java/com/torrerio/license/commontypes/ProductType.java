/*
 * Each constant's name is sent as is in the license login URL.
 */
package com.torrerio.license.commontypes;

/**
 * 产品类型
 */
public enum ProductType {
	ISERVER,
	IPORTAL,
	IEXPRESS,
	ICLOUDMANAGER,
	/**
	 * 未预定义的产品代码
	 */
	UNKNOWN
}

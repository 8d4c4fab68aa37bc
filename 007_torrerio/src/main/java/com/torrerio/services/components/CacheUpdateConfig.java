/*
 * Settings for cache updates after edits: a read-only flag and an expiry in seconds, public fields
 * defaulting to false and 0.
 */
package com.torrerio.services.components;

import java.io.Serializable;

public class CacheUpdateConfig implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * 编辑成功后是否允许更新缓存。true 表示更新缓存，false 表示不更新缓存。默认值为 false。
	 */
	public boolean cacheReadOnly = false;
	/**
	 * 更新缓存过期时间。单位：秒，有效值为负整数、0 以及正整数。负整数与 0 表示清空缓存，并删除磁盘上的所有缓存文件；正整数表示内存中的缓存的过期时间。
	 */
	public long    expired       = 0;
	
	
	public CacheUpdateConfig(){}
	
	public CacheUpdateConfig(boolean b,long l) {
		cacheReadOnly=b;
		expired=l;
	}

}

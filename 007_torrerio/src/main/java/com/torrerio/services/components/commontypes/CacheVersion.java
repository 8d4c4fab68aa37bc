/*
 * Cache version constants. DEFAULT is declared first, and VERSION_40 is deprecated.
 */
package com.torrerio.services.components.commontypes;

/**
 * 服务端使用的缓存版本
 */
public enum CacheVersion {
	DEFAULT,
	
	VERSION_31,
	
	@Deprecated
	VERSION_40,
	
	VERSION_50;
}

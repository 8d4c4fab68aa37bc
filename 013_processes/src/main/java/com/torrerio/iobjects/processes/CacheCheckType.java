/*
 * Cache filter types (white, alpha, both) as library Enum constants; each constant passes the same
 * number as value and union.
 */
package com.torrerio.iobjects.processes;

public class CacheCheckType extends com.torrerio.data.Enum{
	
	protected CacheCheckType(int value,int union)
	{
		super(value,union);
	}
	
	/**
	*0 缓存过滤类型：按白色过滤。
	*/
	public final static CacheCheckType WHITE = new CacheCheckType(0,0);
	/**
	*1 缓存过滤类型：按Alpha过滤。
	*/
	public final static CacheCheckType ALPHA = new CacheCheckType(1,1);
	/**
	*2 缓存过滤类型：按白色和Alpha过滤。
	*/
	public final static CacheCheckType WHITEANDALPHA = new CacheCheckType(2,2);
}

package com.torrerio.services.rest.commontypes;

/**
 * 下标范围
 */
public class IndexRange {
	/**
	 * 起始
	 */
	public int start;
	/**
	 * 结束
	 */
	public int end;
}

/*
 * One counted entry: an id and its count, which starts at zero.
 */
package com.torrerio.iportal.web.commontypes;

public class LimitCountInfo {
	public int id;
	public int count = 0;
}

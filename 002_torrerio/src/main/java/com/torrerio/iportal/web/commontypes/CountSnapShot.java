/*
 * Pairs a time with a count; the no-argument constructor leaves both at zero.
 */
package com.torrerio.iportal.web.commontypes;

public class CountSnapShot {
	public CountSnapShot() {}

	public CountSnapShot(long time, long count) {
		this.time = time;
		this.count = count;
	}

	public long time;
	public long count;
}

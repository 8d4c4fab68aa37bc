/*
 * Visit count for one day, keyed by a long day timestamp.
 */
package com.torrerio.iportal.web.commontypes;

public class MapDayVisit {
	public long dayTime;
	public int visitCount;

	public MapDayVisit(long dayTime, int visitCount) {
		this.dayTime = dayTime;
		this.visitCount = visitCount;
	}
}

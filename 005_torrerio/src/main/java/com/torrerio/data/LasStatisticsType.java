/*
 * Statistics modes with integer codes from getValue: Single is 0, All is 1.
 */
package com.torrerio.data;

public enum LasStatisticsType {
	Single(0), All(1);
	private final int value;

	private LasStatisticsType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}

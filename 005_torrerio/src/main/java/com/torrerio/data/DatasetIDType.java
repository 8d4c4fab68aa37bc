/*
 * Defines two enumeration constants, INT32 and INT64, each built with matching value and ugcValue
 * codes.
 */
package com.torrerio.data;

public class DatasetIDType extends com.torrerio.data.Enum {

	public DatasetIDType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	public final static DatasetIDType INT32 = new DatasetIDType(1, 1);
	public final static DatasetIDType INT64 = new DatasetIDType(2, 2);

}

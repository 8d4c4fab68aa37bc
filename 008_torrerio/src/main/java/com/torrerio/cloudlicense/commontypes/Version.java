/*
 * getLatestVersion returns the last constant, so a new version must be appended after V12I.
 */
package com.torrerio.cloudlicense.commontypes;

/**
 * 产品大版本，按发布先后排列
 */
public enum Version {
	V8C,
	V9D,
	V10I,
	V11I,
	V12I;

	/**
	 * 最新的版本，即最后定义的一个
	 */
	public static Version getLatestVersion() {
		Version[] values = values();
		return values[values.length - 1];
	}
}

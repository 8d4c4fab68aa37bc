/*
 * Product versions; getName gives the version string apply sends.
 */
package com.torrerio.edu;

/**
 * 申请产品版本
 */
public enum EduProductVersion {
	
	/**
	 * 9D版本
	 */
	V_9D("9D");

	private String name;

	EduProductVersion(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
}

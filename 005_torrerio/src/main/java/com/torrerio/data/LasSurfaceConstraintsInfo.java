/*
 * Mutable holder of four strings describing a surface constraint. The no-argument constructor
 * leaves all four null until they are set, while the four-argument constructor fills them in
 * declaration order.
 */
package com.torrerio.data;

public class LasSurfaceConstraintsInfo {
	private String name;
	private String originFilePath;
	private String type;
	private String zFieldName;

	public LasSurfaceConstraintsInfo() {
		super();
	}

	/**
	 * Each argument goes straight into its field with no null or empty check.
	 */
	public LasSurfaceConstraintsInfo(String name, String originFilePath, String type, String zFieldName) {
		super();
		this.name = name;
		this.originFilePath = originFilePath;
		this.type = type;
		this.zFieldName = zFieldName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOriginFilePath() {
		return originFilePath;
	}

	public void setOriginFilePath(String originFilePath) {
		this.originFilePath = originFilePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The accessors use a capital Z (getZFieldName, setZFieldName) even though the field is
	 * zFieldName.
	 */
	public String getZFieldName() {
		return zFieldName;
	}

	public void setZFieldName(String zFieldName) {
		this.zFieldName = zFieldName;
	}

}

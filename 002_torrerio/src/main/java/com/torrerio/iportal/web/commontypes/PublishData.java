/*
 * Describes a data file to publish, including its storage, type, coordinate type, checksum, check
 * info and field settings. A copy constructor duplicates it.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.File;

public class PublishData {

	public String        storageId;
	public String        fileName;
	public File          filePath;
	public boolean       isOccupied = false;
	public DataItem.DataItemType  dataType;
	public DataItem.DataCoordType coordType;
	public String        md5;
	public DataItemCheckInfo dataCheckInfo;
	public String        fileEncoding;
	public String        xField;
	public String        yField;
	public Integer       dataId;
	public String 		relationshipId;
	public String tileStorageId;
	public String workspacePath;

	public PublishData() {

	}

	public PublishData(PublishData other) {
		// A null source leaves the new object in its default state, with isOccupied false and
		// every reference null.
		if (other == null) {
			return;
		}
		this.storageId = other.storageId;
		this.fileName = other.fileName;
		// Rebuilds filePath from the absolute path, so a relative path in the source becomes
		// absolute in the copy.
		if (null != other.filePath && null != other.filePath.getAbsolutePath()) {
			this.filePath = new File(other.filePath.getAbsolutePath());
		}
		this.isOccupied = other.isOccupied;
		this.dataType = other.dataType;
		this.coordType = other.coordType;
		this.md5 = other.md5;

		this.fileEncoding = other.fileEncoding;
		this.xField = other.xField;
		this.yField = other.yField;
		// Gives the copy its own DataItemCheckInfo object instead of sharing the source's.
		this.dataCheckInfo = new DataItemCheckInfo(other.dataCheckInfo);
		this.dataId = other.dataId;
		this.relationshipId = other.relationshipId;
		this.tileStorageId = other.tileStorageId;
		this.workspacePath = other.workspacePath;
	}

}

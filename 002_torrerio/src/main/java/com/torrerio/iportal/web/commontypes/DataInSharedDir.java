/*
 * Links a data item id to a file path and a storage status.
 */
package com.torrerio.iportal.web.commontypes;

public class DataInSharedDir {
	public Integer dataId;
	public StoredItemInfo.Status status;
	public String filePath;
}

/*
 * Extends DataMetaInfo with one DataStoreInfo reference, read and written through a getter and
 * setter.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;

public class RegisterDataMetaInfo extends DataMetaInfo {

	private static final long serialVersionUID = 1L;

	private DataStoreInfo dataStoreInfo;

	public DataStoreInfo getDataStoreInfo() {
		return dataStoreInfo;
	}

	public void setDataStoreInfo(DataStoreInfo dataStoreInfo) {
		this.dataStoreInfo = dataStoreInfo;
	}
}

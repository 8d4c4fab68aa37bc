/*
 * cal10n message keys for storage errors, grouped by the comments into store, file, ftp and oss
 * sections.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Text is looked up by constant name in this zh_CN, UTF-8 bundle.
 */
@BaseName("com.torrerio.iportal.web.rest.resources.StorageResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum StorageResource {
	//store
	STORE_ID_NOTEXIST,
	STORE_ID_LOCKED_THREAD,
	STORE_ID_LOCKED_PROCESS,
	STORE_TRANSFORM_FAILED,
	STORE_ID_WRONG,
	STORE_ID_REPEAT_ADD,
	CONFIG_ERROR,
	
	//file
	FILE_STORAGE_CONFIG_SETPATH_ERROR,
	FILE_STORAGE_CREATE_PATH_ERROR,
	
	//ftp
	FTP_STORAGE_IPADDRESS_WRONG,
	FTP_STORAGE_PORT_WRONG,
	FTP_STORAGE_SET_BASEPATH_WRONG,
	FTP_STORAGE_CONFIG_SETPATH_ERROR,
	
	//oss
	OSS_STORAGE_CONNECTION_ERROR,

}

/*
 * Collects the string attribute names used by data publishing commands for data use, file upload,
 * the uploaded file and its path, provider settings and shared storage.
 */
package com.torrerio.iportal.web.utils.commandset;

public class DataPublishCommandRuntimeConstants {

	public final static String ATTRIBUTE_NAME_IS_DATA_USED = "isDataUsed";

	public final static String ATTRIBUTE_NAME_HAS_FILE_UPLOADED = "hasFileUploaded";

	public final static String ATTRIBUTE_TOPUBLISHED_FILE_PATH = "toPublishedFilePath";

	public final static String ATTRIBUTE_NAME_UPLOADED_FILE = "uploadedFile";

	public final static String ATTRIBUTE_PROVIDER_SETTING_MAP = "providerSettingMap";

	public final static String ATTRIBUTE_DATA_SHARED_STORAGE_PATH = "dataSharedStoragePath";

	/**
	 * The private constructor prevents instances.
	 */
	private DataPublishCommandRuntimeConstants() {
	}

}

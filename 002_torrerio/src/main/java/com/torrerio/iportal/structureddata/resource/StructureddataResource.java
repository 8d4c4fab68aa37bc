/*
 * Message keys for localized structured-data errors, resolved through cal10n from the named bundle
 * with a zh_CN locale in UTF-8. StorageManager looks up two of them through its
 * TypedResourceManager.
 */
package com.torrerio.iportal.structureddata.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.structureddata.resource.StructureddataResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum StructureddataResource {
	
	ROW_DATA_INVALID_AND_SKIP_THIS_ROW_DATA,
	
	EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT,
	
	ROW_FIELD_COUNT_IS_WRONG,
	
	PARAMETER_ILLEGAL,
	
	EXPECT_DATA_IS_POINT_DATA,
	
	POSTGRESQL_PLUGIN_NEED,

	UNABLE_TO_CONNECT_POSTGIS,
	
	DATA_FILE_INVALID_AND_MAYBE_MALICIOUS,
	
	UNABLE_TO_CREATE_POSTGIS_USER;
}

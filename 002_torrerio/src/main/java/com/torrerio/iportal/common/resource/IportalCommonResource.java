/*
 * Message keys for cal10n, looked up in the IportalCommonResource bundle with a zh_CN locale read
 * as UTF-8.
 */
package com.torrerio.iportal.common.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.common.resource.IportalCommonResource")
@LocaleData(defaultCharset = "UTF-8", value = { @Locale("zh_CN") })
public enum IportalCommonResource {
	LAYER_DEFAULT_TITLE,
	// es资源库只读模式不能写入或删除
	ES_RESOURCE_INDEX_IN_READ_ONLY_MODE,
	// es资源库只读模式写入
	ES_RESOURCE_ACCESS_RECORD_INDEX_IN_READ_ONLY_MODE,
	SPECIAL_CHARACTERS_EXIST
}

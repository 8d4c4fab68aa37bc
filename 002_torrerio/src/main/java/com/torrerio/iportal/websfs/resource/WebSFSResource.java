/*
 * Keys for localized WebSFS messages, resolved by cal10n from the bundle with this base name, with
 * zh_CN locale data read as UTF-8.
 */
package com.torrerio.iportal.websfs.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@BaseName("com.torrerio.iportal.websfs.resource.WebSFSResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum WebSFSResource {

  RESOURCE_IS_NOT_EXIST,
  FILE_SIZE_TOO_LARGE,
  TOO_MANY_FILES,
  CONTAINS_ILLEGAL_PATH,
  COMPRESSION_RATIO_TOO_LOW,
  READ_FILE_FAILED,
  GET_PERSONAL_DIR_FAILED,
  ILLEGAL_FILE_TYPE,
  UPLOAD_FILE_FAILED,
  ILLEGAL_PARAMS,
}

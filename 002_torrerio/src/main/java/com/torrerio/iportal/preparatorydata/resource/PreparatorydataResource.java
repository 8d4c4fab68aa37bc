/*
 * Enumerates the message keys that cal10n resolves from the named UTF-8 property bundle, with
 * zh_CN as the declared locale.
 */
package com.torrerio.iportal.preparatorydata.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * @BaseName 指明属性文件的位置
 * @LocaleData 指明属性文件的编码和默认语言
 */
@BaseName("com.torrerio.iportal.preparatorydata.resource.PreparatorydataResource")
@LocaleData(defaultCharset = "UTF-8", value = {@Locale("zh_CN")})
public enum PreparatorydataResource {
  // Each constant name is a key in the property files; renaming one breaks its message lookup.
  ROW_DATA_INVALID_AND_SKIP_THIS_ROW_DATA,
  EXPECT_DATA_OF_DEFINED_TYPE_BUT_REAL_DATA_NOT,
  ROW_FIELD_COUNT_IS_WRONG,
  PARAMETER_ILLEGAL,
  EXPECT_DATA_IS_POINT_DATA, DATA_MUST_BE_UNIQUE, DATATYPES_ARE_DIFFERENT, SPECIAL_CHARACTERS_EXIST;

}

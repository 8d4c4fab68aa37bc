/*
 * cal10n message keys for database context texts; each constant names a key in the zh_CN bundle,
 * which is read as UTF-8.
 */
package com.torrerio.iportal.database;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 数据库上下文的资源文本键，常量名即资源包中的键名。
 */
@BaseName("com.torrerio.iportal.database.DatabaseContextResource")
@LocaleData(value = {@Locale("zh_CN")}, defaultCharset = "UTF-8")
public enum DatabaseContextResource {
    LACK_ORACLE_DRIVER
}

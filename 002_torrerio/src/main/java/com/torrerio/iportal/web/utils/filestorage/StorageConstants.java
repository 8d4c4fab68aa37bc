/*
 * Holds file-name suffixes in one place; the final class and private constructor keep it from
 * being extended or instantiated.
 */
package com.torrerio.iportal.web.utils.filestorage;

public final class StorageConstants {
    public static final String OLD_DATA_POSTFIX = ".b";
    public static final String DATA_POSTFIX = ".data";
    public static final String DATA_LOCK_POSTFIX = ".lock";
    public static final String DATA_UPDATE_POSTFIX = ".update";
    public static final String DATA_MD5_POSTFIX = ".md5hex";

    private StorageConstants() {

    }
}

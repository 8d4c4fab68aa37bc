/*
 * Plugin contract that decodes and encodes values of getDataType() for the format name
 * getContextFormat(), which TargetStringConvertor matches case-insensitively.
 */
package com.torrerio.iobjects.common.convertor;

public interface ValueFormatter<T> {
    Class<T> getDataType();

    String getContextFormat();

    T decode(String value);

    String encode(T value);

}

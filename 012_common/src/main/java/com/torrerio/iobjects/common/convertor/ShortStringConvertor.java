/*
 * Converts Short to and from text, with 0 standing in for null in both directions. Unparseable or
 * out-of-range text makes the Short constructor throw NumberFormatException.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class ShortStringConvertor extends TargetStringConvertor<Short> {

    /**
     * The single default used for null in both directions.
     */
    private static short defaultValue = 0;

    @Override
    protected String internalValueTo(Short value) {
        return Optional.ofNullable(value).orElse(defaultValue).toString();
    }

    @Override
    protected Short internalValueOf(String value) {
        return Optional.ofNullable(value).map(Short::new).orElse(defaultValue);
    }

    @Override
    public Class<Short> getSourceType() {
        return Short.class;
    }
}

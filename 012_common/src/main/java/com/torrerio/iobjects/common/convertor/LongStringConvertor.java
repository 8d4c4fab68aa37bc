/*
 * Converts Long to and from text, with 0 standing in for null in both directions. Unparseable text
 * makes the Long constructor throw NumberFormatException.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class LongStringConvertor extends TargetStringConvertor<Long> {

    @Override
    public final Class<Long> getSourceType() {
        return Long.class;
    }


    @Override
    protected String internalValueTo(Long value) {
        return Optional.ofNullable(value).orElse(0L).toString();
    }

    @Override
    protected Long internalValueOf(String value) {
        return Optional.ofNullable(value).map(Long::new).orElse(0L);
    }
}

/*
 * Converts Integer to and from text, with 0 standing in for null in both directions. Unparseable
 * text makes the Integer constructor throw NumberFormatException.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class IntStringConvertor extends TargetStringConvertor<Integer> {

    @Override
    public final Class<Integer> getSourceType() {
        return Integer.class;
    }


    @Override
    protected String internalValueTo(Integer value) {
        return Optional.ofNullable(value).orElse(0).toString();
    }

    @Override
    protected Integer internalValueOf(String value) {
        return Optional.ofNullable(value).map(Integer::new).orElse(0);
    }
}

/*
 * Converts Float to and from text, with NaN standing in for null in both directions; e.g. null
 * gives "NaN". Unparseable text makes Float.valueOf throw NumberFormatException.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class FloatStringConvertor extends TargetStringConvertor<Float> {


    @Override
    protected String internalValueTo(Float value) {
        return Optional.ofNullable(value).orElse(Float.NaN).toString();
    }

    @Override
    protected Float internalValueOf(String value) {
        return Optional.ofNullable(value).map(Float::valueOf).orElse(Float.NaN);
    }

    @Override
    public Class<Float> getSourceType() {
        return Float.class;
    }
}

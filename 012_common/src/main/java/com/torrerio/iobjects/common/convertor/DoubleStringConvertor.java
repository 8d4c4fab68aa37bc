/*
 * Converts Double to and from text, with NaN standing in for null in both directions; e.g. null
 * gives "NaN". Unparseable text makes Double.valueOf throw NumberFormatException.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class DoubleStringConvertor extends TargetStringConvertor<Double> {

    @Override
    public final Class<Double> getSourceType() {
        return Double.class;
    }


    @Override
    protected String internalValueTo(Double value) {
        return Optional.ofNullable(value).orElse(Double.NaN).toString();
    }

    @Override
    protected Double internalValueOf(String value) {
        return Optional.ofNullable(value).map(Double::valueOf).orElse(Double.NaN);
    }
}

/*
 * Converts between Boolean and text: a null Boolean becomes "false", and any text other than a
 * case-insensitive "true", including null, parses to false.
 */
package com.torrerio.iobjects.common.convertor;

import java.util.Optional;

public class BoolStringConvertor extends TargetStringConvertor<Boolean> {


    @Override
    public Class<Boolean> getSourceType() {
        return Boolean.class;
    }

    @Override
    protected String internalValueTo(Boolean value) {
        return Optional.ofNullable(value).orElse(false).toString();
    }

    @Override
    protected Boolean internalValueOf(String value) {
        return Boolean.valueOf(value);

    }
}

/*
 * Adds applyToString to a plain Function, so that a lookup result can be turned into text. When
 * the mapping gives null, the source key is kept visible instead, wrapped in percent signs.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.function.Function;

@FunctionalInterface
public interface ReplaceFunction<Source, Target> extends Function<Source, Target> {
    default String applyToString(Source source) {
        if (source == null) {
            return "%%";
        }

        Target target = apply(source);

        // A missing mapping keeps the placeholder intact, e.g. source "name" mapping to null
        // yields "%name%".
        if (target == null) {
            String key = source instanceof String ? (String) source : ConvertorUtils.tryConvert(source, String.class);
            return '%' + key + '%';
        }

        String value = target instanceof String ? (String) target : ConvertorUtils.tryConvert(target, String.class);

        // If converting the target to a String gives null or empty, the target's own toString is
        // used.
        if (StringUtils.isNullOrEmpty(value)) {
            value = target.toString();
        }

        return value;
    }
}

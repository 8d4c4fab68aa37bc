/*
 * Specializes AbstractReplace for String values, resolving each key through a ReplaceFunction and
 * joining the resolved pieces by plain concatenation.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.ArrayUtil;

/**
 * 基于自定义方法的转换
 */
public class StringReplace extends AbstractReplace<String> {

    private static final char defaultSeparator = '%';

    public StringReplace() {
        // By default '%' is the separator and the function is the identity, so each key resolves
        // to itself.
        this(defaultSeparator, s -> s);
    }

    public StringReplace(char separator, ReplaceFunction<String, String> replaceFunction) {
        super(String.class);
        this.separator = separator;
        this.replaceFunction = replaceFunction;
    }

    @Override
    public String innerGetReplaceValue(String key) {
        return this.replaceFunction.apply(key);
    }

    @Override
    protected String combine(String source, Object[] patterns) {
        // With no patterns the source is returned as is; otherwise only the patterns are joined in
        // order, e.g. ["a", 1] gives "a1", and the source is not appended.
        if (ArrayUtil.isEmpty(patterns)) {
            return source;
        }

        StringBuilder builder = new StringBuilder();
        for (Object pattern : patterns) {
            builder.append(pattern);
        }
        return builder.toString();
    }
}

/*
 * Builds one meta object from key=value strings. Each string is split on '=' and trimmed, and
 * malformed or blank parts are logged as warnings and skipped. A value that splits into several
 * elements becomes a meta array; otherwise it becomes one parsed value. A value shaped like
 * name(a, b) becomes a nested object holding a string array under that name.
 */
package com.torrerio.sps.impl.annotated.utils;

import cn.hutool.core.collection.CollUtil;

import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.impls.MetaArrayImpl;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;
import com.torrerio.sps.core.utils.MetaAnalystUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class CommandKVMetaReader {
    private final static String separator = ",";
    /**
     * Never cleared, so a second read() writes into the same object it returned before.
     */
    private final IMetaObject meta = new MetaObjectImpl();
    private final List<String> metaContents = new ArrayList<>();

    public CommandKVMetaReader() {
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate expressions.
     */
    public void setMetaContents(String... metaContents) {
        CollUtil.addAll(this.metaContents, metaContents);
    }

    public IMetaObject read() {
        for (String content : metaContents) {
            parseExpression(content);
        }
        return meta;
    }

    private void parseExpression(String content) {
        if (StringUtils.isNullOrEmpty(content)) {
            return;
        }
        String[] strings = content.split("=");
        // For example, "a=b=c" splits into three parts and "a=" into one, because split drops
        // trailing empty strings; both are rejected.
        if (strings.length != 2 || strings[0] == null || strings[1] == null) {
            LoggerUtils.warn(CommandKVMetaReader.class, MessageFormat.format("The format of the expression {0} is incorrect. It must be of the form x = y.", content));
            return;
        }
        String key = strings[0].trim();
        String value = strings[1].trim();
        if (StringUtils.isNullOrEmpty(key)) {
            LoggerUtils.warn(CommandKVMetaReader.class, "Empty value in expression,need to confirm.");
            return;
        }
        if (StringUtils.isNullOrEmpty(value)) {
            LoggerUtils.warn(CommandKVMetaReader.class, MessageFormat.format("The value of key {0} is empty,please confirm.", key));
            return;
        }

        // MetaAnalystUtils decides how the value is split and how brackets are kept. A single
        // element falls through and is stored as a scalar.
        String[] valueArray = MetaAnalystUtils.stringToArrayRetainBrackets(value);
        if (valueArray.length > 1) {
            IMetaArray array = new MetaArrayImpl();
            for (String v : valueArray) {
                Object obj = parseValue(v);
                array.add(obj);
            }
            meta.set(key, array);
            return;
        }

        Object obj = parseValue(value);
        meta.set(key, obj);
    }

    private Object parseValue(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return null;
        }

        value = MetaAnalystUtils.removeBoundary(value);

        // After removeBoundary, "size(1, 2)" gives key "size" and content "1, 2", stored as the
        // strings "1" and "2" under "size". "(x)" starts with a bracket, so it stays a plain
        // string.
        if (value.contains("(") && !value.startsWith("(") && value.endsWith(")")) {
            int index = value.indexOf('(');
            String key = value.substring(0, index);
            if (StringUtils.isNullOrEmpty(key)) {
                return null;
            }
            String content = value.substring(index + 1, value.length() - 1);
            String[] strValues = content.split(separator);
            IMetaObject obj = new MetaObjectImpl();
            obj.setArray(key.trim(), Arrays.stream(strValues).map(String::trim).toArray(String[]::new));
            return obj;
        }
        return Optional.of(value).map(String::trim).orElse("");
    }
}

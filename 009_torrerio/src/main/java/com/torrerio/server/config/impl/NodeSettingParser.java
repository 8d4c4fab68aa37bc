package com.torrerio.server.config.impl;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * 把配置文件中的一个节点解析为一个设置对象。
 */
public abstract class NodeSettingParser<T> {

    public abstract T parse(Node node);

    /**
     * The value split at the separator, each piece trimmed and empty pieces dropped, joined again
     * with the separator; null stays null. Example: " a, b ,," gives "a,b".
     */
    protected String trimSplitedString(String value, String separator) {
        String[] pieces = stringSplit(value, separator);
        return pieces == null ? null : StringUtils.join(pieces, separator);
    }

    /**
     * The value split at the separator, each piece trimmed and empty pieces dropped; null for null.
     */
    protected String[] stringSplit(String value, String separator) {
        if (value == null) {
            return null;
        }
        String[] pieces = StringUtils.split(value, separator);
        java.util.List<String> result = new java.util.ArrayList<String>();
        for (String piece : pieces) {
            String trimmed = piece.trim();
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result.toArray(new String[0]);
    }
}

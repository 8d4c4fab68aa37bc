/*
 * Builds a replacement value of the target type from fragments. A single fragment is produced by
 * the replace function, falling back to its string form when the function yields null. Fragments
 * are combined by concatenation when the target is String; otherwise the first fragment that
 * already has the right type is used, and failing that the concatenated text is converted.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.convertor.ConvertorUtils;

/**
 * 默认替换者实现
 *
 */
public class DefaultReplace<T> extends AbstractReplace<T> {
    private final Class<T> type;

    public DefaultReplace(char separator, ReplaceFunction<String, T> replaceFunction, Class<T> type) {
        super(type);
        // Sets the separator and replace function inherited from the superclass; type is also kept
        // here because combine needs it.
        this.separator = separator;
        this.replaceFunction = replaceFunction;
        this.type = type;
    }

    /**
     * 内部方法
     *
     * @param content
     * @return
     */
    @Override
    public Object innerGetReplaceValue(String content) {
        Object innerValue = replaceFunction.apply(content);
        if (innerValue == null) {
            return replaceFunction.applyToString(content);
        }
        return innerValue;
    }

    /**
     * 组合
     *
     * @param content
     * @param fragments
     * @return
     */
    @Override
    protected T combine(String content, Object[] fragments) {
        if (String.class.equals(type)) {
            // StringBuilder writes a null fragment as "null".
            StringBuilder builder = new StringBuilder();
            for (Object srcObject : fragments) {
                builder.append(srcObject);
            }
            return (T)builder.toString();
        } else {
            // The first fragment that is an instance of the target type wins, and the others are
            // ignored.
            for (Object srcObject : fragments) {
                if (srcObject != null && type.isAssignableFrom(srcObject.getClass())) {
                    return (T)srcObject;
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Object srcObject : fragments) {
                builder.append(srcObject);
            }
            // Reached when no fragment has the target type; e.g. fragments "1" and "2" with
            // Integer as the type are joined to "12" before conversion.
            return ConvertorUtils.tryConvert(builder.toString(), type);
        }

    }


}

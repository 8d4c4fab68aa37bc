/*
 * Splits input at a separator character and treats every second segment as a key: odd-numbered
 * segments go through innerGetReplaceValue, even ones stay literal, and combine builds the T
 * result from the pieces. Because replace is final, subclasses shape behavior only through those
 * two methods and the separator.
 */
package com.torrerio.sps.core.utils;

import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 串替换逻辑 .
 *
 */

public abstract class AbstractReplace<T> implements IStringReplace<T> {

    /**
     * 替换串分隔符
     */
    protected char separator;

    /**
     * 替换函数
     */
    protected ReplaceFunction<String, T> replaceFunction;

    protected final Class<? extends T> type;

    protected AbstractReplace(Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public void setFunction(ReplaceFunction<String, T> func) {
        replaceFunction = func;
    }

    @Override
    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * 执行替换操作.
     *
     * @param input 带替换串.
     * @return 替换之后的串的结果.
     */
    @Override
    public final T replace(String input) {

        // Null or empty input, like input with fewer than two separators below, gives the input
        // back when type is exactly String.class and null for any other type.
        if (StringUtils.isNullOrEmpty(input)) {
            if (String.class.equals(type)) {
                return (T) input;
            }
            return null;
        }


        List<Integer> separatorIndexes = new ArrayList<>();

        int length = input.length();

        for (int i = 0; i < length; i++) {
            char currentChar = input.charAt(i);
            if (currentChar == this.separator) {
                separatorIndexes.add(i);
            }
        }

        //如果分隔符出现的次数小于 2 次则不做替换，String 类型时直接返回原字符串
        if (separatorIndexes.size() < 2) {
            if (String.class.equals(type)) {
                return (T) input;
            }
            return null;
        }

        // Rounds the separator count down to even so separators pair up; with 3 separators
        // lastIndex is 2.
        int lastIndex = (separatorIndexes.size() >> 1) << 1;
        Object[] results = new Object[lastIndex + 1];
        for (int i = 0; i < lastIndex; i++) {
            if (i == 0) {
                // For "a$x$b$y$c" with separator $, the indexes are 1, 3, 5, 7, lastIndex is 4,
                // and results become "a", replaced "x", "b", replaced "y", "c".
                results[i] = input.substring(0, separatorIndexes.get(i));
            } else {
                String tmp =
                        input.substring(separatorIndexes.get(i - 1) + 1, separatorIndexes.get(i));
                if ((i & 1) != 0) {
                    results[i] = innerGetReplaceValue(tmp);
                } else {
                    results[i] = tmp;
                }
            }

            if (i == lastIndex - 1) {
                // The text after the last paired separator fills the extra slot, including any
                // unpaired separator.
                results[lastIndex] = input.substring(separatorIndexes.get(i) + 1);
            }
        }


        // Empty strings and nulls, such as the leading piece when input starts with a separator,
        // or a replacement that returned null, are dropped before combine sees them.
        return combine(input, Arrays.stream(results).filter(o -> !"".equals(o))
                  .filter(Objects::nonNull)
                  .toArray(Object[]::new));
    }

    /**
     * 根据输入结果，创建 T 类型对象.
     *
     * @param input   原始输入串
     * @param results 分段及替换后的结果
     * @return 组合后的 T 类型对象
     */
    protected abstract T combine(String input, Object[] results);

    /**
     * 获取代替换子串被替换后的结果.
     *
     * @param srcStr 待替换子串.
     * @return 返回替换后的结果, 可能是 T 类型.
     */
    protected abstract Object innerGetReplaceValue(String srcStr);
}

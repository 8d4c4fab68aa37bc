/*
 * Orders strings with null ahead of any non-null value and compares two non-null strings by
 * String.compareTo. The shared instance comes from getInstance, and doCompare can also be called
 * directly.
 */
package com.torrerio.services.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 可比较 null 的字符串比较器：null 排在所有字符串之前，两个 null 相等。
 */
public final class NullSupportStringComparator implements Comparator<String>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final NullSupportStringComparator INSTANCE = new NullSupportStringComparator();

    private NullSupportStringComparator() {
    }

    public static NullSupportStringComparator getInstance() {
        return INSTANCE;
    }

    /**
     * For example, doCompare(null, "a") gives -1, doCompare("a", null) gives 1, and two nulls give
     * 0.
     */
    public static int doCompare(String one, String another) {
        if (one == null) {
            return another == null ? 0 : -1;
        }
        return another == null ? 1 : one.compareTo(another);
    }

    @Override
    public int compare(String one, String another) {
        return doCompare(one, another);
    }
}

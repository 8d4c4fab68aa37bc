/*
 * Holds the three upper-case geometry type names, plus a guard that throws a caller-supplied
 * exception when a type is not exactly one of them.
 */
package com.torrerio.iportal.web.dao.impl.webmap;

import com.google.common.base.Supplier;
import com.google.common.collect.Sets;

import java.util.Set;

final class GeometryTypes {
    final static String POINT_TYPE = "POINT";
    final static String LINE_TYPE = "LINE";
    final static String POLYGON_TYPE = "POLYGON";
    private static final Set<String> GEOMETRY_TYPES = Sets.newHashSet(
            GeometryTypes.POINT_TYPE,
            GeometryTypes.LINE_TYPE,
            GeometryTypes.POLYGON_TYPE
    );

    /**
     * The comparison is case-sensitive, and the exception is built only when the check fails.
     */
    static <E extends Throwable> void requireGeometryType(String type, Supplier<E> exception) throws E {
        if (!GEOMETRY_TYPES.contains(type))
            throw exception.get();
    }
}

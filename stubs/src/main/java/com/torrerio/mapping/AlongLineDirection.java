package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): along line direction.
 */
public class AlongLineDirection {

    public static Object parse(Class arg0, String arg1) {
        return null;
    }

    public Object name() {
        return null;
    }
}

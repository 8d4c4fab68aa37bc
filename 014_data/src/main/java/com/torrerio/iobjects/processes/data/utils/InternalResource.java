/*
 * Looks up text in the processes_data_resources bundle through the inherited getString, and the
 * private constructor keeps the class static-only.
 */
package com.torrerio.iobjects.processes.data.utils;

import com.torrerio.sps.core.Properties;

public class InternalResource extends Properties {
    public static final String BundleName = "processes_data_resources";

    public static final String ADD = "Add";
    public static final String UPDATE = "Update";
    public static final String QUADRANGLE = "Quadrangle";
    public static final String HEXAGON = "Hexagon";

    private InternalResource() {
    }

    public static String getString(String key) {
        return getString(BundleName, key);
    }

    public static String loadString(String _s, String key, String baseBundleName) {
        // A non-blank _s is trimmed and followed by a newline, and any lookup exception is
        // swallowed, so with a failing lookup "  Note " yields just "Note\n".
        String result = "";
        if (_s != null && !_s.trim().equals("")) {
            result = _s.trim() + "\n";
        }
        try {
            result += getString(baseBundleName, key);
        } catch (Exception e) {
        }
        return result;
    }
}

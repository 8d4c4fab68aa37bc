/*
 * Output modes as single-bit flags.
 */
package com.torrerio.sps.impl.annotated.annotation;

public enum  OutputMode {
    CREATE(1),
    OPEN(2),
    CHANGE(4),
    /**
     * 1 | 2 | 4 = 7, so every flag bit is set.
     */
    UNKNOWN(CREATE.getMode() |OPEN.getMode() | CHANGE.getMode());

    private final int mode;

    OutputMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}

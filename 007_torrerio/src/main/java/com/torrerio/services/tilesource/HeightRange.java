/*
 * A serializable pair of min and max doubles; the default constructor leaves both at 0.0 and the
 * copy constructor copies both.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

public class HeightRange implements Serializable {

    private static final long serialVersionUID = 1L;

    public double min;
    public double max;

    public HeightRange() {
    }

    public HeightRange(HeightRange heightRange) {
        this.min = heightRange.min;
        this.max = heightRange.max;
    }
}

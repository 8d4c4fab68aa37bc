/*
 * Serializable per-dimension extent held as min and max arrays. The copy constructor clones each
 * array, so the copy shares no array with its source, and null arrays stay null.
 */
package com.torrerio.services.tilesource;

import java.io.Serializable;

public class Range implements Serializable {

    private static final long serialVersionUID = 1L;
    public int                dimension;

    public double[]           min;

    public double[]           max;

    public Range() {
    }

    public Range(Range range) {
        dimension = range.dimension;
        if (range.min != null) {
            min = range.min.clone();
        }
        if (range.max != null) {
            max = range.max.clone();
        }
    }
}

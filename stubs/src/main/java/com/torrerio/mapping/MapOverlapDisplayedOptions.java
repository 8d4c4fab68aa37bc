/*
 * Holds the overlap flags and the overlapped-space size in plain fields, and each getter returns
 * what its setter last stored; dispose releases nothing here.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): map overlap displayed options.
 */
public class MapOverlapDisplayedOptions {
    private boolean allowPointOverlap;

    public boolean getAllowPointOverlap() {
        return allowPointOverlap;
    }
    private boolean allowPointWithTextDisplay;

    public boolean getAllowPointWithTextDisplay() {
        return allowPointWithTextDisplay;
    }
    private boolean allowTextAndPointOverlap;

    public boolean getAllowTextAndPointOverlap() {
        return allowTextAndPointOverlap;
    }
    private boolean allowTextOverlap;

    public boolean getAllowTextOverlap() {
        return allowTextOverlap;
    }
    private boolean allowThemeGraduatedSymbolOverlap;

    public boolean getAllowThemeGraduatedSymbolOverlap() {
        return allowThemeGraduatedSymbolOverlap;
    }
    private boolean allowThemeGraphOverlap;

    public boolean getAllowThemeGraphOverlap() {
        return allowThemeGraphOverlap;
    }
    private com.torrerio.data.Size2D overlappedSpaceSize;

    public com.torrerio.data.Size2D getOverlappedSpaceSize() {
        return overlappedSpaceSize;
    }

    public void setAllowPointOverlap(boolean allowPointOverlap) {
        this.allowPointOverlap = allowPointOverlap;
    }

    public void setAllowPointWithTextDisplay(boolean allowPointWithTextDisplay) {
        this.allowPointWithTextDisplay = allowPointWithTextDisplay;
    }

    public void setAllowTextAndPointOverlap(boolean allowTextAndPointOverlap) {
        this.allowTextAndPointOverlap = allowTextAndPointOverlap;
    }

    public void setAllowTextOverlap(boolean allowTextOverlap) {
        this.allowTextOverlap = allowTextOverlap;
    }

    public void setAllowThemeGraduatedSymbolOverlap(boolean allowThemeGraduatedSymbolOverlap) {
        this.allowThemeGraduatedSymbolOverlap = allowThemeGraduatedSymbolOverlap;
    }

    public void setAllowThemeGraphOverlap(boolean allowThemeGraphOverlap) {
        this.allowThemeGraphOverlap = allowThemeGraphOverlap;
    }

    public void setOverlappedSpaceSize(com.torrerio.data.Size2D overlappedSpaceSize) {
        this.overlappedSpaceSize = overlappedSpaceSize;
    }

    public void dispose() {
    }
}

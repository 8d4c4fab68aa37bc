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

    public void setAllowPointOverlap(boolean arg0) {
        this.allowPointOverlap = arg0;
    }

    public void setAllowPointWithTextDisplay(boolean arg0) {
        this.allowPointWithTextDisplay = arg0;
    }

    public void setAllowTextAndPointOverlap(boolean arg0) {
        this.allowTextAndPointOverlap = arg0;
    }

    public void setAllowTextOverlap(boolean arg0) {
        this.allowTextOverlap = arg0;
    }

    public void setAllowThemeGraduatedSymbolOverlap(boolean arg0) {
        this.allowThemeGraduatedSymbolOverlap = arg0;
    }

    public void setAllowThemeGraphOverlap(boolean arg0) {
        this.allowThemeGraphOverlap = arg0;
    }

    public void setOverlappedSpaceSize(com.torrerio.data.Size2D arg0) {
        this.overlappedSpaceSize = arg0;
    }

    public void dispose() {
    }
}

/*
 * Keeps the default style, the separator settings, the split indexes and the style array in plain
 * fields, and each getter returns the stored reference unchanged.
 */
package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): mixed text style.
 */
public class MixedTextStyle {
    private com.torrerio.data.TextStyle defaultStyle;

    public void setDefaultStyle(com.torrerio.data.TextStyle defaultStyle) {
        this.defaultStyle = defaultStyle;
    }
    private boolean separatorEnabled;

    public void setSeparatorEnabled(boolean separatorEnabled) {
        this.separatorEnabled = separatorEnabled;
    }
    private String separator;

    public void setSeparator(String separator) {
        this.separator = separator;
    }
    private int[] splitIndexes;

    public void setSplitIndexes(int[] splitIndexes) {
        this.splitIndexes = splitIndexes;
    }
    private com.torrerio.data.TextStyle[] styles;

    public void setStyles(com.torrerio.data.TextStyle[] styles) {
        this.styles = styles;
    }

    public com.torrerio.data.TextStyle getDefaultStyle() {
        return defaultStyle;
    }

    public boolean isSeparatorEnabled() {
        return separatorEnabled;
    }

    public String getSeparator() {
        return separator;
    }

    public int[] getSplitIndexes() {
        return splitIndexes;
    }

    public com.torrerio.data.TextStyle[] getStyles() {
        return styles;
    }
}

package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): mixed text style.
 */
public class MixedTextStyle {
    private com.torrerio.data.TextStyle defaultStyle;

    public void setDefaultStyle(com.torrerio.data.TextStyle arg0) {
        this.defaultStyle = arg0;
    }
    private boolean separatorEnabled;

    public void setSeparatorEnabled(boolean arg0) {
        this.separatorEnabled = arg0;
    }
    private String separator;

    public void setSeparator(String arg0) {
        this.separator = arg0;
    }
    private int[] splitIndexes;

    public void setSplitIndexes(int[] arg0) {
        this.splitIndexes = arg0;
    }
    private com.torrerio.data.TextStyle[] styles;

    public void setStyles(com.torrerio.data.TextStyle[] arg0) {
        this.styles = arg0;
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

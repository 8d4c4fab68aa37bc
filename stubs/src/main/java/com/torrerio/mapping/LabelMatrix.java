package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): label matrix.
 */
public class LabelMatrix {
    private int columnCount;

    public int getColumnCount() {
        return columnCount;
    }
    private int rowCount;

    public int getRowCount() {
        return rowCount;
    }

    public Object get(int arg0, int arg1) {
        return null;
    }

    public void setSize(int arg0, int arg1) {
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.LabelMatrixImageCell arg2) {
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.LabelMatrixSymbolCell arg2) {
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.ThemeLabel arg2) {
    }
}

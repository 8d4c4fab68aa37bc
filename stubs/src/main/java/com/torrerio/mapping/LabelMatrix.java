package com.torrerio.mapping;

import com.torrerio.data.*;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): label matrix.
 */
public class LabelMatrix {
    private Object[][] cells = new Object[0][0];

    public int getColumnCount() {
        return cells.length;
    }
    private int rowCount;

    public int getRowCount() {
        return rowCount;
    }

    public Object get(int arg0, int arg1) {
        return cells[arg0][arg1];
    }

    public void setSize(int arg0, int arg1) {
        cells = new Object[arg0][arg1];
        rowCount = arg1;
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.LabelMatrixImageCell arg2) {
        cells[arg0][arg1] = arg2;
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.LabelMatrixSymbolCell arg2) {
        cells[arg0][arg1] = arg2;
    }

    public void set(int arg0, int arg1, com.torrerio.mapping.ThemeLabel arg2) {
        cells[arg0][arg1] = arg2;
    }
}

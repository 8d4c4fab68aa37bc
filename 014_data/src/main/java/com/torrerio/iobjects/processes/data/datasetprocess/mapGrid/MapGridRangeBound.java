/*
 * Keeps one grid's extent together with its row count, column count and cell sizes, tied by
 * cellHeight = height / rowCount and cellWidth = width / columnCount. The constructor and
 * setBounds apply these formulas from the counts. The plain setters change only one side of each
 * pair, and the reset methods bring the other side back in line, with counts rounded up by
 * ceilRatio.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import com.torrerio.data.Rectangle2D;

public class MapGridRangeBound {
    private Rectangle2D bounds;
    private int rowCount;
    private double cellHeight;
    private int columnCount;
    private double cellWidth;

    public MapGridRangeBound() {
        this.bounds = new Rectangle2D(-180, -90, 180, 90);
        this.rowCount = 4;
        this.columnCount = 6;
        // For an extent 360 wide and 180 high, this gives cells 45 high and 60 wide.
        this.cellHeight = bounds.getHeight() / rowCount;
        this.cellWidth = bounds.getWidth() / columnCount;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
        this.cellHeight = this.bounds.getHeight() / rowCount;
        this.cellWidth = this.bounds.getWidth() / columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * This setter and setColumnCount leave the cell sizes as they are; resetCellHeight and
     * resetCellWidth recompute them.
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(double cellHeight) {
        this.cellHeight = cellHeight;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(double cellWidth) {
        this.cellWidth = cellWidth;
    }

    public void resetColumnCount() {
        this.columnCount = ceilRatio(bounds.getWidth(), cellWidth);
    }

    public void resetRowCount() {
        this.rowCount = ceilRatio(bounds.getHeight(), cellHeight);
    }

    public void resetCellHeight() {
        this.cellHeight = this.bounds.getHeight() / rowCount;
    }

    public void resetCellWidth() {
        this.cellWidth = this.bounds.getWidth() / columnCount;
    }

    /**
     * Rounds the quotient up unless it is whole. For example, 360 / 60 = 6 stays 6, while 360 / 50
     * = 7.2 becomes 8.
     */
    private int ceilRatio(Double dividend, Double divisor) {
        double ratio = dividend / divisor;
        return ratio - (int) ratio == 0 ? (int) (dividend / divisor) : (int) (dividend / divisor) + 1;
    }
}

/*
 * Holds the settings for drawing a map grid and sends every bound, cell-size and line-count call
 * to one of two MapGridRangeBound objects, picked by the current grid type: the longitude-latitude
 * one or the kilometre one. Each range bound keeps its own values, so changing gridType only
 * switches which set is read and written; nothing is copied across. Call setGridType before the
 * bound, cell and count setters meant for that type. In QUADRANGLE shape, setting a cell size
 * recomputes the matching line count and setting a line count recomputes the matching cell size;
 * in any other shape the two are stored independently.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextAlignment;
import com.torrerio.data.TextStyle;

public class MapGridParam {
    private MapGridType gridType = MapGridType.LONGITUDE_LATITUDE_GRID;
    private MapGridShape gridShape = MapGridShape.QUADRANGLE;
    /**
     * Both range bounds start with the same default extent, 4 rows and 6 columns, but they are
     * separate objects, so longitude-latitude and kilometre settings never overwrite each other.
     */
    private MapGridRangeBound lonLatRangeBound = new MapGridRangeBound();
    private MapGridRangeBound kmRangeBound = new MapGridRangeBound();
    private boolean showGrid = true;
    private int smoothness = 2;
    private boolean showMajorDivision = true;
    private TextStyle labelStyle = null;

    public MapGridParam() {
        super();
        // Each instance builds its own label style object, so editing the style of one parameter
        // object leaves every other instance unchanged.
        labelStyle = new TextStyle();
        labelStyle.setAlignment(TextAlignment.BOTTOMLEFT);
        labelStyle.setFontName("Caption_Font");
        labelStyle.setFontHeight(4);
    }

    public Rectangle2D getBounds() {
        // Returns the range bound's stored rectangle itself rather than a new one; changing it
        // changes the stored bounds without recomputing the cell sizes.
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getBounds();
        } else {
            return kmRangeBound.getBounds();
        }
    }

    public void setBounds(final Rectangle2D bounds) {
        // Longitude-latitude bounds are clamped to the globe. For example, left -200, bottom -100,
        // right 200, top 100 becomes -180, -90, 180, 90, and values already inside those limits
        // are kept.
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            // A new rectangle is stored for longitude-latitude bounds, while the kilometre branch
            // stores the caller's rectangle as passed. Either way, the range bound then recomputes
            // both cell sizes from its current row and column counts.
            Rectangle2D rect = new Rectangle2D();
            rect.setBottom(bounds.getBottom() < -90 ? -90 : bounds.getBottom());
            rect.setLeft(bounds.getLeft() < -180 ? -180 : bounds.getLeft());
            rect.setRight(bounds.getRight() < 180 ? bounds.getRight() : 180);
            rect.setTop(bounds.getTop() < 90 ? bounds.getTop() : 90);
            this.lonLatRangeBound.setBounds(rect);
        } else {
            this.kmRangeBound.setBounds(bounds);
        }
    }

    /**
     * These four edge getters read the bounds of whichever range bound the current grid type
     * selects.
     */
    public double getLeft() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getBounds().getLeft();
        } else {
            return kmRangeBound.getBounds().getLeft();
        }
    }

    public double getTop() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getBounds().getTop();
        } else {
            return kmRangeBound.getBounds().getTop();
        }
    }

    public double getRight() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getBounds().getRight();
        } else {
            return kmRangeBound.getBounds().getRight();
        }
    }

    public double getBottom() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getBounds().getBottom();
        } else {
            return kmRangeBound.getBounds().getBottom();
        }
    }

    public Double getCellWidth() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getCellWidth();
        }
        return kmRangeBound.getCellWidth();
    }

    /**
     * The argument must not be null, because it is unboxed into the range bound's double
     * parameter. In QUADRANGLE shape the column count is rounded up. For example, a width of 360
     * with a cell width of 50 gives 7.2, which becomes 8 columns.
     */
    public void setCellWidth(final Double cellWidth) {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            lonLatRangeBound.setCellWidth(cellWidth);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                lonLatRangeBound.resetColumnCount();
            }
            // This return is required because the kilometre code below has no else and would
            // otherwise also run.
            return;
        }
        kmRangeBound.setCellWidth(cellWidth);
        if (getGridShape() == MapGridShape.QUADRANGLE) {
            kmRangeBound.resetColumnCount();
        }

    }

    public Double getCellLength() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getCellWidth();
        }
        return kmRangeBound.getCellWidth();
    }


    public Double getCellHeight() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getCellHeight();
        }
        return kmRangeBound.getCellHeight();
    }

    /**
     * Works like setCellWidth but for rows. For example, a height of 180 with a cell height of 45
     * gives exactly 4 rows, while a cell height of 40 gives 4.5, which becomes 5 rows.
     */
    public void setCellHeight(Double cellHeight) {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            lonLatRangeBound.setCellHeight(cellHeight);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                lonLatRangeBound.resetRowCount();
            }
        } else {
            kmRangeBound.setCellHeight(cellHeight);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                kmRangeBound.resetRowCount();
            }
        }
    }


    public int getRowLineCount() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getRowCount();
        } else {
            return kmRangeBound.getRowCount();
        }
    }

    /**
     * In QUADRANGLE shape the cell height is recomputed as height divided by rows. For example, a
     * height of 180 with 6 rows gives cells 30 high.
     */
    public void setRowLineCount(final int rowLineCount) {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            lonLatRangeBound.setRowCount(rowLineCount);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                lonLatRangeBound.resetCellHeight();
            }
        } else {
            kmRangeBound.setRowCount(rowLineCount);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                kmRangeBound.resetCellHeight();
            }
        }
    }

    public int getColumnLineCount() {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            return lonLatRangeBound.getColumnCount();
        } else {
            return kmRangeBound.getColumnCount();
        }
    }

    /**
     * In QUADRANGLE shape the cell width is recomputed as width divided by columns. For example, a
     * width of 360 with 8 columns gives cells 45 wide.
     */
    public void setColumnLineCount(int columnLineCount) {
        if (gridType == MapGridType.LONGITUDE_LATITUDE_GRID) {
            lonLatRangeBound.setColumnCount(columnLineCount);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                lonLatRangeBound.resetCellWidth();
            }
        } else {
            kmRangeBound.setColumnCount(columnLineCount);
            if (getGridShape() == MapGridShape.QUADRANGLE) {
                kmRangeBound.resetCellWidth();
            }
        }
    }

    //------------------------------------------- getter setter -----------------------------------------//

    public MapGridType getGridType() {
        return gridType;
    }

    public void setGridType(MapGridType gridType) {
        this.gridType = gridType;
    }

    public int getSmoothness() {
        return smoothness;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    public Boolean isShowGrid() {
        // The flag is stored as a primitive boolean, so setShowGrid and setShowMajorDivision throw
        // a NullPointerException when passed null.
        return showGrid;
    }

    public void setShowGrid(Boolean showGrid) {
        this.showGrid = showGrid;
    }

    public Boolean isShowMajorDivision() {
        return showMajorDivision;
    }

    public void setShowMajorDivision(Boolean showMajorDivision) {
        this.showMajorDivision = showMajorDivision;
    }

    public TextStyle getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(TextStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public MapGridShape getGridShape() {
        return gridShape;
    }

    public void setGridShape(MapGridShape gridShape) {
        this.gridShape = gridShape;
    }
}

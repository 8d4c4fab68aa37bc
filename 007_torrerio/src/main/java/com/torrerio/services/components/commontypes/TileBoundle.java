/*
 * Describes a run of tiles read row by row, from a start tile to an end tile, inside a rectangle
 * whose rows begin at column rectLeft and hold rectWidth tiles. tileCount gives the size of the
 * run. getTile turns a zero-based position in that order back into a column and row. Both use
 * relativeX to measure columns from the rectangle's left edge.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class TileBoundle implements Serializable {
	private static final long serialVersionUID = 1L;
	//当前地图第一个index
	public final TileIndex start;
	//当前地图最后一个index
	public final TileIndex end;
	/**
	 * Column where every row after the first begins; rectWidth is the number of tiles in a full
	 * row.
	 */
	public final int rectLeft;
	public final int rectWidth;

	public TileBoundle(TileIndex start, TileIndex end, int rectLeft, int rectWidth) {
		super();
		this.start = start;
		this.end = end;
		this.rectWidth = rectWidth;
		this.rectLeft = rectLeft;
	}

	public TileBoundle(int startX, int startY, int endX, int endY, int rectLeft,
			int rectWidth) {
		super();
		this.start = new TileIndex(startX, startY);
		this.end = new TileIndex(endX, endY);
		this.rectLeft = rectLeft;
		this.rectWidth = rectWidth;
	}

	public long tileCount () {
		//bounds = rectRight - rectLeft = width; rect = left, right, top, bottom
		if(start.rowIndex == end.rowIndex) {
			return end.columnIndex - start.columnIndex +1;
		}
		
		// Take rectLeft 10, rectWidth 5, start (12,3) and end (11,5). The first row holds 3 tiles,
		// the one middle row holds 5 and the last row holds 2, for 10 in total.
		long result = 0;
		// 第一行
		result += rectWidth - relativeX(start.columnIndex);
		// 中间行
		result += (end.rowIndex - start.rowIndex - 1) * rectWidth;
		// 最后一行
		result += relativeX(end.columnIndex) +1;
		return result ;
	}

	private int relativeX(int col) {
		return col - rectLeft;
	}

	/**
	 * 按 一行一行的顺序查找第index个tile
	 * 
	 * @param index 从0开始
	 */
	public TileIndex getTile(long index) {
		// Any position at or beyond tileCount yields null.
		if (index >= tileCount()) {
			return null;
		}
		
		int firstRowCount = rectWidth - relativeX(start.columnIndex);
		if (index < firstRowCount) {
			return new TileIndex((int)(start.columnIndex + index), start.rowIndex);
		} else {
			long left = index - firstRowCount;
			// In the example above, index 8 gives left 5, so the tile is at column 10 and row 5.
			int x = rectLeft + (int) (left % rectWidth);
			int y = start.rowIndex + 1 + (int) (left / rectWidth);
			return new TileIndex(x, y);
		}
	}
}

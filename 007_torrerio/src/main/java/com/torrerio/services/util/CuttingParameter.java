/*
 * Holds the pixel window of a sub-image within its source image: a start offset plus a width and
 * height, all public and mutable.
 */
package com.torrerio.services.util;

public class CuttingParameter {
	/**
	 * 子影像在原影像中的窗口起始坐标X值
	 */
	public int startX;
	/**
	 * 子影像在原影像中的窗口起始坐标Y值
	 */
	public int startY;
	/**
	 * 子影像宽度
	 */
	public int subImageWidth;
	/**
	 * 子影像高度
	 */
	public int subImageHeight;

	public CuttingParameter(int startX, int startY, int subImageWidth,
			int subImageHeight) {
		this.startX = startX;
		this.startY = startY;
		this.subImageWidth = subImageWidth;
		this.subImageHeight = subImageHeight;

	}

}

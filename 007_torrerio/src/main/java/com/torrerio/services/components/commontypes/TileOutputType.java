package com.torrerio.services.components.commontypes;

/**
 * 瓦片输出格式。
 */

public enum TileOutputType {
    /**
     * 按 ZXY 方案输出
     */
	ZXY,
    /**
     * 按比例尺及行列号输出
     */
	ScaleXY,
    /**
     * 按视图范围输出
     */
	ViewBounds
}

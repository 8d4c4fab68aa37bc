/*
 * Cell size for tile aggregation, measured in aggCellUnit, which defaults to PX, the enum's only
 * value.
 */
package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：像素相交的信息</p>
 *<p>功能：定义四叉树模式下分面的信息</p>
 */
public class PixelGroupBy {

	//对应四叉树模式下的分面维度
	public int aggCellSize;

	public AggCellUnit aggCellUnit = AggCellUnit.PX;

	public enum AggCellUnit {
        /**
         * 分面单元的单位，默认是像素
         */
        PX
    }
}

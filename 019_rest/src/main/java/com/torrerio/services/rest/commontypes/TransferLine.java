/*
 * Holds one transfer step (a line ID plus boarding and alighting stop indices), and toCommonType
 * builds a new component-side TransferLine with the same three values.
 */
package com.torrerio.services.rest.commontypes;

/**
 * <p>
 * 表示名称：TransferLine </p>
 * <p>
 * 表示描述：描述公交换乘节点，包含公交线 ID、该线路上的起乘站点索引和终点乘车站点索引。
 * </p>
 */
public class TransferLine {
	public int startStopIndex;
	public int lineID;
	public int endStopIndex;
	public TransferLine(){
		
	}
	public com.torrerio.services.components.commontypes.TransferLine toCommonType(){
		com.torrerio.services.components.commontypes.TransferLine line = new com.torrerio.services.components.commontypes.TransferLine();
		line.startStopIndex = this.startStopIndex;
		line.lineID = this.lineID;
		line.endStopIndex = this.endStopIndex;
		return line;
	}
}

/*
 * Adds aggregation settings to the tile query: pixel cell grouping, the field to aggregate, the
 * bucket count, and the aggregation type, which is COUNT unless changed.
 */
package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：矢量要素瓦片分面统计时传入的参数</p>
 *<p>功能：定义矢量要素瓦片分面统计时传入参数属性</p>
 */
public class TileAggregationQueryParameter  extends TileQueryParameter{

	public PixelGroupBy pixelGroupBy;

	//用于进行聚合的字段名，当且仅当进行聚合计算的模式为MAX,MIN,AVG,SUM时需要。
	public String aggField;

	//聚合运算结果的分段数量
	public int bucketsCount;

	//聚合的类型，默认为COUNT
	public AggregationType aggType = AggregationType.COUNT;
}

package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：统计模式</p>
 *<p>功能：最大值最小值结果的范围</p>
 */
public enum StatisticMode {

	//最大值
	MAX,
	//最小值
	MIN
}

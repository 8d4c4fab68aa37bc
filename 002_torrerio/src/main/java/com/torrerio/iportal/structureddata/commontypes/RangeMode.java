package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：进行分段统计的模式</p>
 *<p>功能：定义对数据分段统计的模式</p>
 */
public enum RangeMode {

	/**
	 * ordinal() follows declaration order, so reordering changes any stored ordinal.
	 */
	JENKS, //自然间断点分级
	EQUALINTERVAL,//等间距分级
	SQUAREROOT,//平方根分级
	LOGARITHM,//对数分级
	STDDEVIATION//标准方差分级
}

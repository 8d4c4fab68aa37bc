package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.StatisticMode;

import java.io.Serializable;

/**
 * <p>
 * 表示名称：统计计算结果 <p>
 * 表示描述：统计计算结果包括统计结果值以及统计模式。
 * </p>
 */
public class StatisticResult implements Serializable {
	/**
	 * Fixed so a serialized result stays readable while result and mode keep their types.
	 */
	private static final long serialVersionUID = 8361529550687579051L;

	/**
	* 表示名称：统计结果值</p> <p>
	 *表示描述：统计结果值
	 */
	public double result;

	/**
	 * 表示名称：统计模式 </p> 
	 * <p>表示描述：统计模式
	 */
	public StatisticMode mode;
}

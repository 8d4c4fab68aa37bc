package com.torrerio.iportal.search.commontypes;

import java.util.Map;

/** 更新资源热度(文档热度)的参数
 * 
 *
 */
public class HeatUpdateParameter {

	/** 资源ID数组及其对应的热度增量
	 */
	public Map<String, Integer> heatIncrements;

}

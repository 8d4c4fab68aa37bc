/*
 * Both bounds are Comparable, so a range of any comparable value type fits.
 */
package com.torrerio.iportal.structureddata.commontypes;

/**
 *<p>描述：分段统计时，所分区间的起始值和截止值</p>
 *<p>功能：定义分段统计时，分段区间起始值和截止值属性</p>
 */
public class RangeItem {

	public Comparable<?> start;

	public Comparable<?> end;
}

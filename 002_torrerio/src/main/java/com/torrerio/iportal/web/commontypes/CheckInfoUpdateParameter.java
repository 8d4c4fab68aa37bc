/*
 * Pairs an array of record ids with a single CheckInfo.
 */
package com.torrerio.iportal.web.commontypes;

/**
 *<p>Title: CheckInfoUpdateParameter</p>
 *<p>Description:CheckInfoUpdateParameter，审核信息更新参数信息</p>
 */
public class CheckInfoUpdateParameter {
	public Integer[] ids;
	public CheckInfo checkInfo;
}

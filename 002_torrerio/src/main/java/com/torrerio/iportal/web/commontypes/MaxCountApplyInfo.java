/*
 * Request to raise a maximum count, recording the count wanted, its type and the application id.
 */
package com.torrerio.iportal.web.commontypes;

public class MaxCountApplyInfo extends ResourceApplyInfo{

	public Integer maxCount;
	public KeyInfo.MaxCountType maxCountType;
	public Integer applyId;

}

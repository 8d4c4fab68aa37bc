/*
 * Key limit application setting: a count, its MaxCountType and the target key ids.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 密钥资源 流量申请设置
 */
public class KeyMaxCountApplySetting extends ResourceApplySetting {


	public int maxCount;
	
	public KeyInfo.MaxCountType maxCountType;
	
	public List<Integer> keyIds;
}

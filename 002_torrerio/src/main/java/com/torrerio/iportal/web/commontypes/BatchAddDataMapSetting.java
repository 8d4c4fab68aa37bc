package com.torrerio.iportal.web.commontypes;

/**
 * 从服务地址批量添加地图时，单个地图的来源设置。
 */
public class BatchAddDataMapSetting {

	//服务根地址
	public String rootUrl;

	//服务来源类型
	public SourceType type;
}

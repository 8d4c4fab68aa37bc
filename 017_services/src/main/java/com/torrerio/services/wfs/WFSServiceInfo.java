package com.torrerio.services.wfs;

/**
 * <p>Title: WFSServiceInfo</p>
 *
 * <p>Description:
 * 保存WFS描述信息
 * </p>
 */
public class WFSServiceInfo {

	/** 服务的 URL 地址 */
	public String url;

	/** 编码 */
	public String charset;
}

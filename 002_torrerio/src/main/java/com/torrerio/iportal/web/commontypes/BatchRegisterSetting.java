/*
 * Gathers a root URL, a local flag, a server kind, a status, a credential id, authorization
 * entries and tags.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class BatchRegisterSetting {

	// 服务配置类型
	public enum GISServerType{
		SuperMap,
		Arcgis,
		GeoServer
	}

	//启动根地址
	public String rootUrl;
	//是否是内置服务
	public Boolean isLocal;

	//内置服务类型
	public GISServerType gisServerType;
	//仅对ARCGIS类型有效，DynamicCache|Dynamic|Caching|CachingLayers|DynamicLayers
	public ServiceRootUrlStatus status;

	//凭证
	public Integer credentialId;

	//授权
	public List<IportalAuthorizeEntity> authorizeSetting;

	//标签
	public List<String> tags;

}

/*
 * Bundles a root URL, a list of authorization entries and a list of tags.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class BatchAddMapsSetting {

	//启动根地址
	public String rootUrl;

	//授权
	public List<IportalAuthorizeEntity> authorizeSetting;

	//标签
	public List<String> tags;
}

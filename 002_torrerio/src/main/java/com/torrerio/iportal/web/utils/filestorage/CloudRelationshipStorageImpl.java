/*
 * Relationship storage variant whose server address is the configured address with "iserver"
 * appended, adding a slash only when the address lacks a trailing one. Its URLs carry a jwt query
 * parameter holding the access token from a CloudUrlManager built on the configured address and
 * account.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.datapublishment.CloudUrlManager;
import com.torrerio.server.config.IportalRSStorageSetting;

import org.apache.commons.lang3.StringUtils;

/**
 * 存储云的系列扩展，为了获得用于访问存储云上iserver的令牌
 */
public class CloudRelationshipStorageImpl extends RelationshipStorageImpl {
	
	private CloudUrlManager cloudUrlManager = null;

	public CloudRelationshipStorageImpl(IportalRSStorageSetting setting) {
		super(setting);
		cloudUrlManager = new CloudUrlManager(setting.address, setting.serverAccount, setting.serverPassword);
		if (StringUtils.endsWith(setting.address, "/")) {
			this.serverAddress = setting.address + "iserver";
		} else {
			this.serverAddress = setting.address + "/" + "iserver";
		}
	}

	/**
	 * The token comes from CloudUrlManager on every call and is never kept in a field.
	 */
	@Override
	public String getServerToken() {
		return cloudUrlManager.getActiveAccessToken();
	}

	/**
	 * Appends with "&" when the URL already has a "?", else with "?"; a blank token leaves the URL
	 * unchanged. Example: "a.json" with token T becomes "a.json?jwt=T".
	 */
	@Override
	protected String addTokenToUrl(String url) {
		String result = url;
		String token = getServerToken();
		if (StringUtils.isNotBlank(token)) {
			if (result.indexOf('?') != -1) {
				result += "&jwt=" + token;
			} else {
				result += "?jwt=" + token;
			}
		}
		return result;
	}

}
